/*
 * Each public factory fills a SendLogModel through create and differs only in the trigger
 * operation and in which optional fields it passes. A field a factory does not take is stored as
 * null.
 */
package com.seldezo.androidstudiotemplate.util;

import com.seldezo.androidstudiotemplate.model.SendLogModel;

/**
 * Builds the usage-log records that EverforthSendLog sends. The analytics screen tag and event
 * category are the media context, the event action is the kind, the event label the resource id
 * (the URL for link taps).
 */
public class SendLogModelBuilder {

    // 操作ログ（フォロー・いいね等のタップ）
    public static SendLogModel getActionLogModel(String kind, String mediaContext, String resource, String resourceId) {
        // A tap on a resource: the trigger is always TAP, and there is no name, filter or
        // mediator.
        return create(kind, mediaContext, SLConst.UAConst.TriggerOperation.TAP, resource, resourceId, null, null, null, null);
    }

    public static SendLogModel getActionLogWithMediatorModel(String kind, String mediaContext, String resource, String resourceId,
                                                             String resourceName, String mediator, String mediatorId) {
        // Same as getActionLogModel, plus the resource name and the mediator with its id.
        return create(kind, mediaContext, SLConst.UAConst.TriggerOperation.TAP, resource, resourceId, resourceName, null, mediator, mediatorId);
    }

    // リンクのタップ
    public static SendLogModel getActionLinkTapLogModel(String mediaContext, String url, String mediator, String mediatorId) {
        // The resource id stays null, so the event value label is null too; the URL goes in as the
        // resource name and, below, as the separate link label.
        SendLogModel s = create(SLConst.UAConst.Kind.REFER, mediaContext, SLConst.UAConst.TriggerOperation.TAP,
                SLConst.UAConst.Resouce.URL, null, url, null, mediator, mediatorId);
        s.setEventLinkLabel(url);
        return s;
    }

    // 一覧の表示
    public static SendLogModel getListViewLogModel(String kind, String mediaContext, String triggerOperation, String resource, String resourceFilter) {
        // A list has a filter but no id, so its event value label is null; the caller chooses the
        // trigger.
        return create(kind, mediaContext, triggerOperation, resource, null, null, resourceFilter, null, null);
    }

    // 詳細画面の表示
    public static SendLogModel getPageViewLogModel(String kind, String mediaContext, String triggerOperation, String resource, String resourceId) {
        // A detail view with its id, which becomes the event value label.
        return create(kind, mediaContext, triggerOperation, resource, resourceId, null, null, null, null);
    }

    public static SendLogModel getPageViewLogModelWithMediator(String kind, String mediaContext, String triggerOperation, String resource,
                                                               String resourceId, String mediator, String mediatorId) {
        // A page view plus the mediator and its id, with no resource name.
        return create(kind, mediaContext, triggerOperation, resource, resourceId, null, null, mediator, mediatorId);
    }

    public static SendLogModel getPageViewLogModelWithResourceName(String kind, String mediaContext, String triggerOperation, String resource,
                                                                   String resourceId, String resourceName) {
        // A page view plus the resource name, with no mediator.
        return create(kind, mediaContext, triggerOperation, resource, resourceId, resourceName, null, null, null);
    }

    /**
     * Takes every field by position, so an argument put in the wrong slot compiles unnoticed;
     * check the order against the factories above.
     */
    private static SendLogModel create(String kind, String mediaContext, String triggerOperation, String resource, String resourceId,
                                       String resourceName, String resourceFilter, String mediator, String mediatorId) {
        SendLogModel s = new SendLogModel();
        s.setKind(kind);
        s.setMediaContext(mediaContext);
        s.setTriggerOperation(triggerOperation);
        s.setResource(resource);
        s.setResourceId(resourceId);
        s.setResourceName(resourceName);
        s.setResourceFilter(resourceFilter);
        s.setMediator(mediator);
        s.setMediatorId(mediatorId);
        // The analytics fields are always derived here, so every factory stays consistent: the
        // screen tag and event category come from mediaContext, the action from kind, and the
        // value label from resourceId.
        s.setScreenValueTag(mediaContext);
        s.setEventCategory(mediaContext);
        s.setEventAction(kind);
        s.setEventValueLabel(resourceId);
        return s;
    }
}
