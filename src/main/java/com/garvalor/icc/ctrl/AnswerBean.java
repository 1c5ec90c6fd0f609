/*
 * Holder for four string fields, answer, greet and two faqvote values, each with a getter and
 * setter and null until set.
 */
package com.garvalor.icc.ctrl;

public class AnswerBean {
	private String answer;
	private String greet;
	private String faqvote1;
	private String faqvote2;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getGreet() {
		return greet;
	}

	public void setGreet(String greet) {
		this.greet = greet;
	}

	public String getFaqvote1() {
		return faqvote1;
	}

	public void setFaqvote1(String faqvote1) {
		this.faqvote1 = faqvote1;
	}

	public String getFaqvote2() {
		return faqvote2;
	}

	public void setFaqvote2(String faqvote2) {
		this.faqvote2 = faqvote2;
	}

}
