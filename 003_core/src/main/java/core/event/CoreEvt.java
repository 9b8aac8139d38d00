package core.event;

import core.base.BaseEvt;

/**
 * Root of the events the Core itself posts: data structure, menu item, popup, window and view
 * events.
 */
public class CoreEvt extends BaseEvt
{
}
