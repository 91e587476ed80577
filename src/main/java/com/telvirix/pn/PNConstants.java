/*
 * Fixed endpoints for finding the push server: the agent lookup URL used when useAgent is true,
 * and a direct host and port used otherwise.
 */
package com.telvirix.pn;

/**
 * PN COnstants
 * */
class PNConstants {
	
	/**
	 * 获取主机地址IP
	 */
    public static final String HOST_GETGPNS_AGENT_IP = "http://agent.push-portal.example/gpns/sender/get-ip.do";
    
    public static final String HOST_GPNS_IP = "203.0.113.10";
    
    public static final int HOST_GPNS_PORT = 8000;
    

}
