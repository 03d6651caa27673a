/*
 * Serializable holder for one question and its answer. List rows read the title and time, and the
 * detail page sends the id and shows the answer from its reply.
 */
package com.ixvera.launchersub.app.study;

import java.io.Serializable;

/**
 * @描述: 问题解答model
 */
public class QuestionModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds of this class.
	 */
	private static final long serialVersionUID = 6809173008945865695L;

	private String pub_time;
	private String question_answer;
	private String question_id;
	private int rowindex;
	private String question_title;

	public String getQuestion_answer() {
		return question_answer;
	}

	public void setQuestion_answer(String question_answer) {
		this.question_answer = question_answer;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public int getRowindex() {
		return rowindex;
	}

	public void setRowindex(int rowindex) {
		this.rowindex = rowindex;
	}

	public String getPub_time() {
		return pub_time;
	}

	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}
	
	/**
	 * @描述:QuestionTitle获取方法
	 * @返回值：String
	 */
	public String getQuestion_title() {
		return question_title;
	}

	/**
	 * @描述:QuestionTitle设置方法
	 */
	public void setQuestion_title(String question_title) {
		this.question_title = question_title;
	}

}
