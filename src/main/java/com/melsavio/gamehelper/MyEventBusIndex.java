/*
 * Gives EventBus a prebuilt lookup of subscriber methods. A static map from subscriber class to
 * that class's method list is filled once when the class loads, and getSubscriberInfo answers
 * lookups from the map. Each entry names its methods by string together with the event type they
 * take, so these strings must match real method names on the listed classes.
 */
package com.melsavio.gamehelper;

import com.melsavio.ad86.GoogleAdActivity;
import com.melsavio.ad86.GooglePlusActivity;
import com.melsavio.ad86.PromoteActivity;
import com.melsavio.ad86.event.EventFinish;
import com.melsavio.ad86.event.GooglePlusInfo;
import com.melsavio.ad86.event.GooglePlusPurchResult;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class; putIndex overwrites any earlier entry for the same class.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        /***
         * 添加事件总线索引
         */
        putIndex(new SimpleSubscriberInfo(GooglePlusActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("googlePlusPurchResult", GooglePlusPurchResult.class),
                new SubscriberMethodInfo("gooleProdecuList", GooglePlusInfo.class),
        }));

        // The true argument tells EventBus to also check the superclass for subscriber info.
        putIndex(new SimpleSubscriberInfo(PromoteActivity.class,true,new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("googlePlusPurchResult", GooglePlusPurchResult.class),
                new SubscriberMethodInfo("finishActivity", EventFinish.class),
        }));

        putIndex(new SimpleSubscriberInfo(GoogleAdActivity.class,true,new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("finishActivity",EventFinish.class),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class that is not in the map.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
