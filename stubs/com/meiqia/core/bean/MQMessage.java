package com.meiqia.core.bean;

/**
 * Stand-in for Meiqia's message bean (a chat service, not served).
 */
public class MQMessage {
}
