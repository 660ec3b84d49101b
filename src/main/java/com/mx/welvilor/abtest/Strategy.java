package com.mx.welvilor.abtest;

public interface Strategy {
    /**
     * @return A string uniquely identifying this strategy within the test
     * group.
     */
    String strategyName();

    /**
     * @return A string uniquely identifying the group of experiments running
     * this strategy.
     */
    String universalId();

    /**
     * Share out of 10000, matching the seed range; -1 means an even split.
     */
    int getWeight();
}
