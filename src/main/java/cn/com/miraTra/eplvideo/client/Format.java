package cn.com.miraTra.eplvideo.client;

/**
 * toString() returns the lowercase constant name, e.g. json or xml.
 */
public enum Format {
	/**JSON格式*/
	json, 
	/**JSONP格式*/
	jsonp, 
	/**XML格式*/
	xml;  
}
