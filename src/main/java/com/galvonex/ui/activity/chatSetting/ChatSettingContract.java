package com.galvonex.ui.activity.chatSetting;

import com.dornemex.eas.eclite.model.ChatGroup;

/**
 * 群聊设置View 与 Presenter约定
 */
public interface ChatSettingContract {

    /**
     * The screen side of the contract. The switch setters take the state to display. The presenter
     * calls them after a failed request to put a switch back to the state before the toggle, and
     * calls setBannedSwitch after success as well. isFinishing2 lets the presenter skip updates
     * once the screen is going away.
     */
    interface View2 {
        /**
         * 显示群
         * @param group
         */
        void showGroup(ChatGroup group);

        /**
         * 群不存在时初始化状态
         */
        void onGroupMissing();

        /**
         * 显示解散群对话框
         */
        void showDismissDialog();

        /**
         * 退群成功
         */
        void onExitSuccess();

        /**
         * 显示部门群体临时提示
         */
        void showDepartGroupHint();

        /**
         * 群设置是否销毁
         * @return
         */
        boolean isFinishing2();

        /**
         * 显示提示
         * @param content
         */
        void showToast(String content);

        /**
         * 设置水印开关
         * @param open
         */
        void setWatermarkSwitch(boolean open);

        /**
         * 设置可添加外部成员开关
         * @param open
         */
         void setCovertSwitch(boolean open);

        /**
         * 设置仅管理员可添加成员开关
         * @param open
         */
         void setAddMemberSwitch(boolean open);

        /**
         * 设置仅管理员可修改群名称开关
         * @param open
         */
         void setEditNameSwitch(boolean open);

        /**
         * 设置退群发送通知开关
         * @param open
         */
         void setExitNoticeSwitch(boolean open);

        /**
         * 设置禁止聊天开关
         * @param open
         */
       void setBannedSwitch(boolean open);

        /**
         * 设置仅管理员@所有人开关
         * @param open
         */
        void setAtAllSwitch(boolean open);
    }

        /**
         * Presenter 接口
         */
        interface Presenter{

        /**
         * 显示群
         * @param group
         */
        void showGroup(ChatGroup group);

        /**
         * 指定要展示的群信息
         * @param group
         */
        void bindGroup(ChatGroup group);

        /**
         * 切换禁言状态
         */
        void toggleBanned();

        /**
         * 切换仅管理员可添加成员状态
         */
        void toggleAddMember();

        /**
         * 解散群
         */
        void dismissGroup();

        /**
         * 退群
         */
        void quitGroup();

        /**
         * 显示解散部门群临时提示
         */
        void showDepartGroupHint();

        /**
         * 解绑部门
         */
        void unbindDepartment();

        /**
         * 群不存在
         */
        void onGroupMissing();

        /**
         * 显示解散群对话框
         */
        void showDismissDialog();

        /**
         * 退群成功回调
         */
        void onExitSuccess();

        /**
         * 刷新
         */
        void refresh();

        /**
         * 切换可添加外部成员开关状态
         */
        void toggleCovertGroup();

        /**
         * 切换退群发送通知开关状态
         */
        void toggleExitNotice();

        /**
         * 切换仅管理员@所有人开关状态
         */
        void toggleMemberAtAll();

        /**
         * 切换仅管理员可修改群名称状态
         */
        void toggleEditName();

        /**
         * 切换水印开关状态
         */
        void toggleWatermark();

        /**
         * group 设置是否销毁
         *
         * @return 是否销毁
         */
        boolean isFinishing();

        /**
         * 显示提示消息
         * @param content
         */
        void showToast(String content);

        /**
         * 设置水印开关
         * @param open
         */
        void setWatermarkSwitch(boolean open);

        /**
         * 设置可添加外部成员开关
         * @param open
         */
        void setCovertSwitch(boolean open);

        /**
         * 设置仅管理员可添加成员开关
         * @param open
         */
        void setAddMemberSwitch(boolean open);

        /**
         * 设置仅管理员可修改群名称开关
         * @param open
         */
        void setEditNameSwitch(boolean open);

        /**
         * 设置退群发送通知开关
         * @param open
         */
        void setExitNoticeSwitch(boolean open);

        /**
         * 设置禁止聊天开关
         * @param open
         */
        void setBannedSwitch(boolean open);

        /**
         * 设置仅管理员@所有人开关
         * @param open
         */
        void setAtAllSwitch(boolean open);
    }
}
