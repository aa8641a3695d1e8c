/*
 * Sets out the operations the word server offers: loading words, courses and units, syncing
 * progress, binding accounts, registration, news, rankings, settings and counts. Methods take ids
 * or an email to pick the user, and return DTOs or plain status values.
 */
package com.cysavik.wordserver.service;

import com.cysavik.wordserver.dto.CourseDTO;
import com.cysavik.wordserver.dto.NewDTO;
import com.cysavik.wordserver.dto.ProgressDTO;
import com.cysavik.wordserver.dto.TopDTO;
import com.cysavik.wordserver.dto.WordDTO;
import com.cysavik.wordserver.util.BindStatus;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MatchWordService {

    /**
     * Returning a Set means callers cannot count on any order of the words.
     */
    Set<WordDTO> getWords(Long unitid);

    List<CourseDTO> getCoursesListByMotherLanguage(String motherLanguage, String language);

    CourseDTO getCourseWithUnits(Long courseid);

    /**
     * Takes the caller's progress list for the given email and returns a list of progress records.
     */
    List<ProgressDTO> syncProgresses(List<ProgressDTO> progresses, String email);

    /**
     * Returns one of three BindStatus outcomes rather than a boolean.
     */
    BindStatus bindAccount(String userId, String email, String uniqueId);

    boolean registerCourseUnit(Long unitid, String email);

    int unitIsAvaliable(Long unitid, String email);

    boolean finishedCourseUnit(Long unitid, int status, String email);

    boolean registerCourse(Long courseid, String email);

    List<NewDTO> getNews(int telecomOper);

    List<WordDTO> getUpgradeWordsList(String email);

    boolean updateUserWordUpdateLastUpdate(String email);

    int submitUserAdvice(Long userId, String advice, String suggestName);

    /**
     * Results are keyed by string, each with its own list of TopDTO entries.
     */
    Map<String,List<TopDTO>> getTodayTop5();

    String getServerSetting(String settingName);

    int countUser();

    int countFinishedWords();

    int countLearningUsers();

}
