/*
 * Holds the score task reply with getters only. Test code, then walk data's taskDtos for the entry
 * whose name is the sign-in task.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Reply of the user's score tasks (/operate/score/task/listByUser); code "200" is success. The
 * task named "SIGN" is the daily sign-in, done when finished is 1.
 */
public class GetScoreListResultInfo {

    /**
     * A string, so compare it with "200" as text, not as a number.
     */
    String code;
    String msg;
    ScoreData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ScoreData getData() {
        return data;
    }

    public static class ScoreData {

        List<TaskDtos> taskDtos;

        public List<TaskDtos> getTaskDtos() {
            return taskDtos;
        }
    }

    public static class TaskDtos {

        String name;
        /**
         * An int. 1 means done; 0 is also what a missing key gives, which reads as not done.
         */
        int finished;

        public String getName() {
            return name;
        }

        public int getFinished() {
            return finished;
        }
    }
}
