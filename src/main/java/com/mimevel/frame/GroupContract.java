/*
 * Describes the group screen's view and presenter contract. BaseGroup covers loading the list, and
 * its initData flag is passed on to groupSuccess. GroupView adds callbacks for fetch failures,
 * adding, deleting and refreshing. Presenter is the abstract class whose subclass fetches, adds
 * and deletes groups by user id.
 */
package com.mimevel.frame;

import com.mimevel.entity.GroupGet;

import java.util.List;

public interface GroupContract
{
    public interface BaseGroup extends BaseView
    {
        void requestGroup(boolean initData);
        void groupEmpty();
        void groupSuccess(List<GroupGet.GroupsBean> groups , boolean initData);
    }

    public interface GroupView extends BaseGroup
    {
        void groupGetFailed(String error);
        void groupOtherInfo(int cod, String msg);
        void addGroupSuccess();
        void deleteGroup(String groupId, int position);
        void deleteGroupSuccess(int position);
        void addGroup(String content);
        void refreshSuccess();
        void refreshFailed();
    }


    public abstract class Presenter extends BasePresenter<GroupView>
    {
        abstract void getGroups(String userId, boolean initData);
        abstract void addGroup(String userId, String groupName);
        abstract void deleteGroup(String userId, String groupId, int position);
    }
}
