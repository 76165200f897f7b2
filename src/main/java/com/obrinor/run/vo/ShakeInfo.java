package com.obrinor.run.vo;

public class ShakeInfo {
}
