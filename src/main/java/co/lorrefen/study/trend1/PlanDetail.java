/*
 * A mutable holder for one course package option. It keeps ids linking it to a course, package and
 * option, along with a plan name, display name, amount and packageDay, all stored as strings, plus
 * a flag for whether it is selected. The setters store values unchanged, with no parsing or
 * checks, so callers must convert amount or packageDay before doing any arithmetic.
 */
package co.lorrefen.study.trend1;

public class PlanDetail {

    private String coursePackageId;
    private String courseId;
    private String packageOptionId;
    private String amount;
    private String packagePlanName;
    private String packageDisplayName;
    private String packageDay;
    /**
     * Starts false. Because its accessors are isSelected/setSelected, bean-style tools see it as a
     * property named selected.
     */
    private boolean isSelected;

    public String getCoursePackageId() {
        return coursePackageId;
    }

    public void setCoursePackageId(String coursePackageId) {
        this.coursePackageId = coursePackageId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPackageOptionId() {
        return packageOptionId;
    }

    public void setPackageOptionId(String packageOptionId) {
        this.packageOptionId = packageOptionId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPackagePlanName() {
        return packagePlanName;
    }

    public void setPackagePlanName(String packagePlanName) {
        this.packagePlanName = packagePlanName;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    public void setPackageDisplayName(String packageDisplayName) {
        this.packageDisplayName = packageDisplayName;
    }

    public String getPackageDay() {
        return packageDay;
    }

    public void setPackageDay(String packageDay) {
        this.packageDay = packageDay;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
