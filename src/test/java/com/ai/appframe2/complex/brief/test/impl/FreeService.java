package com.ai.appframe2.complex.brief.test.impl;

/** test service implementation configured by implClass and excluded from control */
public class FreeService extends DemoSVImpl {
}
