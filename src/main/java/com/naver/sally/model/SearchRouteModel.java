/*
 * Holds a start and a goal search result together with a group ID, and swapPoint reverses the two.
 */
package com.naver.sally.model;

import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;

public class SearchRouteModel {
    public String fGroupId;
    public LocalSearchModel fStartModel;
    public LocalSearchModel fGoalModel;

    public SearchRouteModel(String groupId, LocalSearchModel startModel, LocalSearchModel goalModel) {
        fGroupId = groupId;
        fStartModel = startModel;
        fGoalModel = goalModel;
    }

    /**
     * Exchanges start and goal in place and leaves the group ID unchanged.
     */
    public void swapPoint() {
        LocalSearchModel tmpModel = fStartModel;
        fStartModel = fGoalModel;
        fGoalModel = tmpModel;
    }
}
