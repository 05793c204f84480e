package cn.ralbevia.qinghe.wxapi;

/**
 * Inherits all behaviour from the same-named activity in cn.welnoro.qinghe.wxapi and adds
 * nothing.
 */
public class WXEntryActivity extends cn.welnoro.qinghe.wxapi.WXEntryActivity {}
