package com.telvotra.smxdaily.activity;

/**
 * One county's news list: the same list as a news channel, with the county's code as the catid.
 */
public class CountyFragment extends NewsFragment {
}
