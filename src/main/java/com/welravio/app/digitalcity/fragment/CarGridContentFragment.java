package com.welravio.app.digitalcity.fragment;

/**
 * 单栏目的宫格内容页(SubMainActivity 的 content 菜单, gridContent): 与栏目宫格相同的分页显示.
 */
public class CarGridContentFragment extends GridContentFragment {
}
