/*
 * Holds one test question as plain data: the question text and its id, the test id, five options A
 * to E, each with a matching image field, the answer, the solution text and image, and the user's
 * answer and attempt flag. Each field has a getter and a setter that only read or store it, with
 * no checks. Every field but attempt is a String and starts null; attempt starts false. answer is
 * also public, so it can be read or written directly as well as through its getter and setter.
 */
package co.lorrefen.study.trend1;

/**
 * One question of an online test as the onlineTest call returns it, with the user's answer and
 * whether it counts as attempted.
 */
public class TestDetail {

    private String questionId;
    private String testId;
    private String question;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String optionE;
    private String questionImg;
    private String optionAImg;
    private String optionBImg;
    private String optionCImg;
    private String optionDImg;
    private String optionEImg;
    /**
     * Public as well as behind a getter and setter, so a direct write and setAnswer change the
     * same value.
     */
    public String answer;
    private String solution;
    private String solutionImg;
    /**
     * Null until setUserAnswer is called.
     */
    private String userAnswer;
    /**
     * False until setAttempt(true) is called.
     */
    private boolean attempt;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public String getQuestionImg() {
        return questionImg;
    }

    public void setQuestionImg(String questionImg) {
        this.questionImg = questionImg;
    }

    public String getOptionAImg() {
        return optionAImg;
    }

    public void setOptionAImg(String optionAImg) {
        this.optionAImg = optionAImg;
    }

    public String getOptionBImg() {
        return optionBImg;
    }

    public void setOptionBImg(String optionBImg) {
        this.optionBImg = optionBImg;
    }

    public String getOptionCImg() {
        return optionCImg;
    }

    public void setOptionCImg(String optionCImg) {
        this.optionCImg = optionCImg;
    }

    public String getOptionDImg() {
        return optionDImg;
    }

    public void setOptionDImg(String optionDImg) {
        this.optionDImg = optionDImg;
    }

    public String getOptionEImg() {
        return optionEImg;
    }

    public void setOptionEImg(String optionEImg) {
        this.optionEImg = optionEImg;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getSolutionImg() {
        return solutionImg;
    }

    public void setSolutionImg(String solutionImg) {
        this.solutionImg = solutionImg;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean isAttempt() {
        return attempt;
    }

    public void setAttempt(boolean attempt) {
        this.attempt = attempt;
    }
}
