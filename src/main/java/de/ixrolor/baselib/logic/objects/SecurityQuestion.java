package de.ixrolor.baselib.logic.objects;

/**
 * A security question a user can pick at registration and must answer to reset the password
 * (GET userprofiles/securityquestions). askForProvider tells whether the reset also asks for the
 * user's mobile provider.
 */
public class SecurityQuestion {

	/**
	 * -1 when the server sent no id, the value that means "no security question".
	 */
	private int questionID = -1;
	private String question;
	private boolean askForProvider;

	public int getQuestionID() {
		return questionID;
	}

	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public boolean isAskForProvider() {
		return askForProvider;
	}

	public void setAskForProvider(boolean askForProvider) {
		this.askForProvider = askForProvider;
	}
}
