package de.ixrolor.baselib.logic.objects;

/**
 * The user's answer to a security question, sent with a profile update as
 * "securityQuestionAnswer" {questionID, answer}.
 */
public class SecurityQuestionAnswer {

	private final int questionID;
	private final String answer;

	public SecurityQuestionAnswer(int questionID, String answer) {
		this.questionID = questionID;
		this.answer = answer;
	}

	public int getQuestionID() {
		return questionID;
	}

	public String getAnswer() {
		return answer;
	}
}
