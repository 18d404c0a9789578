package com.lanbera.quest.search;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.ResourceInfo;
import com.lanbera.quest.index.PositionEntry;
import com.lanbera.quest.index.SectionHeader;

/**
 * Various search related computations.
 */
public class Scoring
{
    static final int OP_SUM = 0;
    static final int OP_ADD = 1; // same as OP_SUM


    /**
     * Computes a weight (score) for the given position entry.
     */
    public static float computeWeight(PositionEntry entry, SectionHeader info,
                                      ResourceInfo meta, AgentContext ctx)
    {
        // For example, length 2, offset 10 and flags 10 give 3 * 2 * (1 + ln 1) = 6.
        return (float)(3.0 * entry.getLength() * (1.0 + Math.log((double) meta.getOffset() / info.getFlags())));
    }


    /**
     * Performs the specified operation over <code> a </code> and <code> b
     * </code> and returns the result. The provided operation must be one of the
     * constants defined in this class.
     */
    public static float combine(int operation, float a, float b)
    {
        switch (operation)
        {
            case OP_SUM:
                return a + b;

            case OP_ADD:
                return a + b;

            default:
                throw new IllegalArgumentException("Unknown operation: " + operation);
        }
    }
}
