package com.ai.appframe2.complex.service.impl.client.register.sample.interfaces;

/**
 * IEchoSV under its own name; its client names IEchoSV first.
 */
public interface IEcho2SV extends IEchoSV {
}
