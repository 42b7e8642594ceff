/*
 * Holds one operator entry: a name and three integers, all set by the constructor and exposed as
 * public fields that callers can still reassign.
 */
package com.ai.appframe2.express;

public class OpStr {
    public String Name; 
    public int PRI;     
    public int Combine; 
    public int OpDataMember;

    public OpStr(String aName, int aPri, int aCombine, int aOpDataMember) {
        Name = aName;
        PRI = aPri;
        Combine = aCombine;
        OpDataMember=aOpDataMember;
    }


}
