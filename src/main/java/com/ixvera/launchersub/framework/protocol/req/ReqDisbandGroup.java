/*
 * Declares an empty class with no fields or methods that extends nothing but Object.
 */
package com.ixvera.launchersub.framework.protocol.req;

public class ReqDisbandGroup {
}
