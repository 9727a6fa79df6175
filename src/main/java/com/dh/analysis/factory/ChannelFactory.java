package com.dh.analysis.factory;

import com.dh.analysis.AbstractAnalysis;
import com.dh.framework.utils.DHHookUtils;

/**
 * Finds an analysis channel by name: the singleton of com.dh.analysis.channel.<channelType>.<className>.
 */
public class ChannelFactory {

    /** The channel, or null when there is no such class or it is not an AbstractAnalysis. */
    public static AbstractAnalysis getChannel(String channelType, String className) {
        Object obj = DHHookUtils.getClassSingleton("com.dh.analysis.channel." + channelType + "." + className);
        if (obj instanceof AbstractAnalysis) {
            return (AbstractAnalysis) obj;
        }
        return null;
    }
}
