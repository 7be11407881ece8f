package com.bravovio.wm.client.bean.result;

import java.util.List;

public class MoreMessageBorad {
	public int status; // integer 是 1 意思同上
	public String msg; // String 是 xxx 意思同上
	public List<ListMessage> data;

	/**
	 * pageNow counts from 1, not 0.
	 */
	public class RequestBoradParams {
		public int pageNow; // 当前页面 ,默认 从 1 开始;
		public int pageSize; // 每页中记录数
	}

	/**
	 * One broadcast. openTime is kept as a string, not a parsed date.
	 */
	public class ListMessage {
		public int broadId; // int 广播ID
		public String title; // String 广播标题
		public String image; // String 广播图片网址
		public String lead; // String 广播导语
		public String openTime; // String 广播打开时间
		public String url; // String 广播URL网址
	}
}
