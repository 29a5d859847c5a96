/*
 * Video list orders; DBManager caches lists only for date and hot, not for team.
 */
package cn.com.miraTra.eplvideo.client;

public enum VideoOrder
{
	date,
	hot,
	team
}
