/*
 * Holds shared int codes for messages and page requests, plus one string key, so that senders and
 * receivers compare the same values; no two of the int codes share a value.
 */
package com.norvatix.app.core;

public class JGConstant{
	
	//消息编号
	public final static int LoadingShow = 49; 
	public final static int LoadingHide = 50; 
	public final static int MoreRace = 151;
	public final static int MoreNewVideo = 152; 
	public final static int LiveVideo = 153;
	public final static int MoreSubscribe = 257; //订阅
	public final static int JGSubSection = 2450; //跳转专区
	public final static int JGTopic = 2451; //专题
	public final static int JGREPLY = 2452; //回复列表页面
	public final static int JGStartComment = 4627;
	public final static int CommentR = 5510; //转播
	public final static int CommentC = 5509; //评论跳转
	
	//请求详细页面
	public final static int LoadRaceDetail = 33; 
	public final static int LoadVideoDetail = 34;
	public final static int LoadVideoDetailResult = 35;
	public final static int LoadVideoDetailSucceed = 36;
	public final static int LoadVideoDetailFailed = 37;
	
	public final static int TopicJump = 40; //从列表跳转到话题
	
	//上传消息
	public final static int JGUploadMess = 4369;		//开始消息有速度
	public final static int JGUploadMessFailed = 4370;
	public static final int JGReplyLike = 4624; //回复点赞
	public static final int JGTopicLike = 4625;	//话题点赞
	
	//删除上传到一半的消息
	public static final int DeleteImg = 4642;
	
	//从详细页面跳转到评论页面需要的参数
	public static final String ReplyCounter = "replycounter";
	
	
}
