/*
 * A dialog that previews one or more messages being forwarded and lets the user confirm or cancel.
 * It is built from three swappable panels, for targets, content and input, plus a detail panel.
 * onCreate inflates a layout with four FrameLayout slots, fills any missing panel with a default,
 * and then lets each panel build its view inside its slot. show() binds the targets and messages
 * to the panels after the views exist. Sending is handed to a caller callback when one is set;
 * otherwise the dialog forwards through its ForwardSender, or through a fallback callback when
 * there are no targets.
 */
package com.galvonex.im.forward;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.hqy.yzj.R;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.forward.input.ForwardInputPanel;
import com.galvonex.im.forward.content.ForwardTextContent;
import com.galvonex.im.forward.contract.ForwardActionListener;
import com.galvonex.im.forward.contract.ForwardBackListener;
import com.galvonex.im.forward.contract.ForwardContentView;
import com.galvonex.im.forward.contract.ForwardDetailView;
import com.galvonex.im.forward.contract.ForwardHeaderView;
import com.galvonex.im.forward.contract.ForwardTargetView;
import com.galvonex.im.forward.detail.ForwardTextDetail;
import com.galvonex.im.forward.title.SingleTitleView;

import java.util.List;

/**
 * Panels and sender settings can be configured before show(), but the panel views are only created
 * in onCreate, so nothing is drawn until the dialog is first shown.
 */
public class ForwardDialog extends Dialog {

    //Context
    private Context mContext;

    //分享目标的view, 例如标题视图
    private ForwardTargetView targetPanel;

    //分享数据的view，例如预览视图
    private ForwardContentView shareOptionPanel;

    //底部面板
    private ForwardHeaderView bottomPanel;


    //目标的model列表
    private List<Person> messages;
    //分享的目标集合
    private ForwardSender shareTargets;

    /**
     * Receives the merge group id that setParam also passes to the sender.
     */
    private String sourceTag;
    //界面
    private FrameLayout titleLayout;
    private FrameLayout contentLayout;
    private FrameLayout bottomLayout;

    /**
     * The detail slot is shown in place of the three main slots when the user opens the full
     * content view.
     */
    private FrameLayout detailLayout;
    /**
     * Has no constructor parameter, so ensureDefaultPanels always supplies it.
     */
    private ForwardDetailView detailPanel;
    private ProgressBar progressBar;

    public interface FallbackSendCallback {
        void onFallbackSend(String extra);
    }

    public interface SendCallback {
        void onSendMessage(String extra);
    }

    public interface DismissListener {
        void dismiss();
    }

    private FallbackSendCallback fallbackCallback;
    private DismissListener dismissListener;
    private SendCallback sendCallback;



    /**
     * Any panel may be null here; nulls are replaced with default panels during onCreate. The
     * sender is created immediately, so the share-target setters can be called before the dialog
     * is shown.
     */
    public ForwardDialog(Context context, int theme, ForwardTargetView titlePanel, ForwardContentView contentPanel, ForwardHeaderView menuPanel) {
        super(context, theme);
        this.mContext = context;
        this.targetPanel = titlePanel;
        this.shareOptionPanel = contentPanel;
        this.bottomPanel = menuPanel;
        this.shareTargets = new ForwardSender();
    }

    /**
     * Must run before initView, which calls createView and setListener on every panel and would
     * fail on a null panel.
     */
    private void ensureDefaultPanels() {
        if (targetPanel == null) {
            targetPanel = new SingleTitleView();
        }

        if (shareOptionPanel == null) {
            shareOptionPanel = new ForwardTextContent();
        }

        if (bottomPanel == null) {
            bottomPanel = new ForwardInputPanel();
        }

        if (detailPanel == null) {
            detailPanel = new ForwardTextDetail();
        }
    }

    /**
     * Chooses the target view by count. Zero or null targets show the people list from
     * setMessages, one target binds that target directly, and two or more show them all. Both the
     * content and detail panels receive the same message list.
     */
    private void shareToTargets() {
        if (shareTargets == null) {
            return;
        }
        List<ForwardTarget> targets = shareTargets.getTargets();
        if (targets == null || targets.size() == 0) {
            targetPanel.showModels(mContext, messages);
        } else if (targets.size() == 1) {
            ForwardTarget target = targets.get(0);
            targetPanel.bindTarget(mContext, target);
        } else {
            targetPanel.showTargets(mContext, targets);
        }

        shareOptionPanel.bindData(shareTargets.getMsgs());
        detailPanel.bindData(shareTargets.getMsgs());
    }


    /**
     * Each panel builds its view inside its own slot, so these slot fields must already have been
     * found in onCreate.
     */
    private void initView() {
        targetPanel.createView(mContext, titleLayout);
        shareOptionPanel.createView(mContext, contentLayout);
        bottomPanel.createView(mContext, bottomLayout);
        detailPanel.createView(mContext, detailLayout);

        //内容视图切换到详情视图
        shareOptionPanel.setListener(new ForwardBackListener() {
            @Override
            public void onBack() {
                toggleContentVisibility(true);
            }
        });

        //详情视图返回到主界面
        detailPanel.setListener(new ForwardBackListener() {
            @Override
            public void onBack() {
                toggleContentVisibility(false);
            }
        });

        //底部面板的分享和取消事件
        bottomPanel.setListener(new ForwardActionListener() {
            @Override
            public void onPrimaryAction() {
                // The primary action only closes the dialog, which also notifies dismissListener.
                dismiss();
            }

            @Override
            public void onSecondaryAction(String extraText) {
                // When a send callback is set, the dialog stays open and does no forwarding of its
                // own; the callback owns what happens next.
                if (sendCallback != null) {
                    sendCallback.onSendMessage(extraText);
                } else {
                    // Closes before forwarding, so dismissListener fires before the forward and
                    // the toast.
                    dismiss();
                    if (shareTargets.getTargets() == null || shareTargets.getTargets().size() == 0) {
                        if (fallbackCallback != null) {
                            fallbackCallback.onFallbackSend(extraText);
                        }
                    } else {
                        // The context and the text typed by the user are given to the sender only
                        // now, just before doForward.
                        shareTargets.setContext(mContext);
                        shareTargets.setExtraText(extraText);
                        shareTargets.doForward();
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.share_dialog_success_tv_share_text));
                    }
                }
            }
        });
    }

    /**
     * Switches between the two layouts. true hides title, content and bottom and shows detail;
     * false does the reverse.
     */
    private void toggleContentVisibility(boolean showContent) {
        titleLayout.setVisibility(showContent ? View.GONE:View.VISIBLE);
        contentLayout.setVisibility(showContent ? View.GONE:View.VISIBLE);
        bottomLayout.setVisibility(showContent ? View.GONE:View.VISIBLE);
        detailLayout.setVisibility(showContent ? View.VISIBLE : View.GONE);
    }

    public void setFallbackCallback(FallbackSendCallback fallbackCallback) {
        this.fallbackCallback = fallbackCallback;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setSendCallback(SendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    /**
     * Both views come from the bottom panel. Before onCreate this is the panel passed to the
     * constructor, which may be null.
     */
    public View getLeftView() {
        return bottomPanel.getHeaderView();
    }

    public View getRightView() {
        return bottomPanel.getFooterView();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void dismiss() {
        // Calls the dialog's own dismiss first, so the listener runs on every close path that goes
        // through this method, including after a send.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    public void setMessages(List<Person> messages) {
        this.messages = messages;
    }

    public void setShareTargets(List<ForwardTarget> targets) {
        this.shareTargets.setTargets(targets);
    }

    public void setMultipleMessages(boolean multipleMessages) {
        this.shareTargets.setMergeSend(multipleMessages);
    }

    public void setToChat(boolean toChat) {
        this.shareTargets.setOpenChatAfterSend(toChat);
    }

    /**
     * Acts on the bottom panel directly, so it needs a non-null panel at the time of the call.
     */
    public void setSearchEnabled(boolean enabled) {
        bottomPanel.setExpanded(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.forward_dialog, null);
        setContentView(dialogView);

        titleLayout = (FrameLayout) dialogView.findViewById(R.id.forward_title);
        contentLayout = (FrameLayout) dialogView.findViewById(R.id.forward_content);
        bottomLayout = (FrameLayout) dialogView.findViewById(R.id.forward_bottom);

        detailLayout = (FrameLayout) dialogView.findViewById(R.id.forward_content_detail);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.mydialog_progressBar);

        // The order matters: the layout slots must be found, then the default panels filled in,
        // and only then can the panels create their views.
        ensureDefaultPanels();
        initView();
    }

    public void setParam(List<SendMessageItem> shareManyMsgAlone, String shareMergeMsgGroupId) {
        this.sourceTag = shareMergeMsgGroupId;
        shareTargets.setSource(shareManyMsgAlone, shareMergeMsgGroupId);
    }


    @Override
    public void show() {
        // On first show the dialog runs onCreate, so the panels and slots exist by the time
        // binding happens on the next line.
        super.show();
        //把目标与消息数据绑定到各视图
        shareToTargets();
    }
}
