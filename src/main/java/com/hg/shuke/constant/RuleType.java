package com.hg.shuke.constant;

/**
 * RuleType.
 */
public interface RuleType {

    // 普通规则
    int NORMAL = 0;

    // 替驾规则
    int SUBSTITUTE = 1;
}
