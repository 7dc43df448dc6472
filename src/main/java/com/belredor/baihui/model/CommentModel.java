package com.belredor.baihui.model;

/**
 * Plain holder for one comment. The date stays a string and is never parsed here.
 */
public class CommentModel {
	
	public String userNickname;//用户昵称名

	public String userPic;//用户头像图片

	public String date;//日期
	
	public String content;//评论内容

}
