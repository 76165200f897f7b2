/*
 * Keeps static in-memory lists in a ten-slot array, with named constants that select a slot.
 */
package com.obrinor.run.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存 跑团 赛事 数据缓存
 */
public class UserDB {
    public static List[] userDB = new ArrayList[10];			// 缓存原始数据
    public static final int GROUP_LIST = 0;
    public static final int EVENT_LIST = 0;
    public static final int PHOTO_LIST = 0;
    
}
