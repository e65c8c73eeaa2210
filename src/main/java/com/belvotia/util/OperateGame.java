package com.belvotia.util;

/**
 * 游戏通过Operate.setOperateGame交给SDK的游戏操作对象
 */
public interface OperateGame {
}
