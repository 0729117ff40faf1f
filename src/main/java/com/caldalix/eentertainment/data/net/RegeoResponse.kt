/*
 * Declares no members and extends no response type, so an instance carries no fields.
 */
package com.caldalix.eentertainment.data.net

class RegeoResponse
