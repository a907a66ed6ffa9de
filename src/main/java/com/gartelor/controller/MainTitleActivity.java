package com.gartelor.controller;

/**
 * 主界面基类
 */
public class MainTitleActivity extends BaseActivity{
}
