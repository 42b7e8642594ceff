/*
 * A home for IEcho2SV that adds no methods, so create still returns an IEchoSVRemote.
 */
package com.ai.appframe2.complex.service.impl.client.register.sample.ejb;

public interface IEcho2SVHome extends IEchoSVHome {
}
