/*
 * Abstract base that adds merging of custom attributes and metrics to Event; its shorter
 * constructor passes null for both maps, which is the path the session start and stop events take.
 */
package ir.dorravo.sdk.event;

import ir.dorravo.sdk.device.UserInfo;
import ir.dorravo.sdk.session.SessionInfo;
import ir.dorravo.sdk.util.MapUtils;

import java.util.Map;

public abstract class BaseEvent extends Event {


    public BaseEvent(String eventType, String timeStamp, UserInfo userInfo, AppInfo appInfo, SessionInfo sessionInfo){
        super(eventType, timeStamp, userInfo, appInfo, sessionInfo, null, null);
    }

    public BaseEvent(String eventType, String timeStamp, UserInfo userInfo, AppInfo appInfo, SessionInfo sessionInfo,
     Map<String, String> customAttributes, Map<String, Double> customMetrics) {
        super(eventType, timeStamp, userInfo, appInfo, sessionInfo, customAttributes, customMetrics);
    }

    /**
     * Starts from MapUtils.copyStrings of the current attributes, then puts the argument's entries
     * over them, so on a duplicate key the new value wins: current {a=1} plus {a=2, b=3} gives
     * {a=2, b=3} when the copies keep their entries. The merged map then replaces the field
     * through setCustomAttributes.
     */
    public void addCustomAttributes(Map<String, String> customAttributes) {
        Map<String, String> toBeUpdatedMap = MapUtils.copyStrings(getCustomAttributes());
        toBeUpdatedMap.putAll(MapUtils.copyStrings(customAttributes));
        setCustomAttributes(toBeUpdatedMap);
    }

    /**
     * Same merge for metrics through copyDoubles; on a duplicate key the argument's value wins.
     */
    public void addCustomMetrics(Map<String, Double> customMetrics) {
        Map<String, Double> toBeUpdatedMap = MapUtils.copyDoubles(getCustomMetrics());
        toBeUpdatedMap.putAll(MapUtils.copyDoubles(customMetrics));
        setCustomMetrics(toBeUpdatedMap);
    }


}
