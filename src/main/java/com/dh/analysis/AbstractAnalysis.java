package com.dh.analysis;

import com.dh.plugin.base.analysis.DHBaseAnalysis;

/**
 * Base of the analysis channels that an analysis plugin delegates to (see ChannelFactory).
 */
public abstract class AbstractAnalysis extends DHBaseAnalysis {
}
