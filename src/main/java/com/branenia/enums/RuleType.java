/*
 * Each kind carries a fixed numeric code, SCHEDULE 1 through SCENE_SCHEDULE 3, in the
 * package-visible value field.
 */
package com.branenia.enums;

/**
 * desc   : 定时规则类型
 */
public enum RuleType {
    SCHEDULE(1),AUTO_OFF(2),SCENE_SCHEDULE(3);
    int value;
    RuleType(int value) {
        this.value = value;
    }
}
