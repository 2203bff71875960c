package com.dalvelio.ess.vibe.api;

/**
 * One row of the employee's qualifications: the degree, the institute, and the major and subject
 * studied (an empty or "-" subject is not shown).
 */
public class EducationEntry {

    String degree;
    String institute;
    String major;
    String subject;

    /**
     * Values are stored as given; nothing here drops an empty or "-" subject.
     */
    public EducationEntry(String degree, String institute, String major, String subject) {
        this.degree = degree;
        this.institute = institute;
        this.major = major;
        this.subject = subject;
    }

    public String getDegree() {
        return degree;
    }

    public String getInstitute() {
        return institute;
    }

    public String getMajor() {
        return major;
    }

    public String getSubject() {
        return subject;
    }
}
