/*
 * Hands a ViewPager to the implementer so it can configure paging animation.
 */
package com.minovex.app.dmm.in;

import android.support.v4.view.ViewPager;

/**
 * 实现左右滑动动画的接口
 * **/
public  interface OnPagerPro {
	
 void viewPagerPro(ViewPager viewpager);
	
}
