// Stand-in document server: an Option whose answer is sent as it is, without the reply envelope
// (a file's content). Refusals still come as a reply with a Status.
package com.garlevel.omni.jts.srvr;

interface RawOption extends Option
{
}
