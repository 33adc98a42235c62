/*
 * Serializable record of one test section: its name, how many consecutive questions it owns in
 * test order, and its correct count filled in after submission, carried between activities in the
 * "categoryList" extra.
 */
package co.lorrefen.study.trend1;

import java.io.Serializable;

public class TestCategoryDetail implements Serializable {

    private String category;
    private int questionsNo;
    private int correct;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getQuestionsNo() {
        return questionsNo;
    }

    public void setQuestionsNo(int questionsNo) {
        this.questionsNo = questionsNo;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

}
