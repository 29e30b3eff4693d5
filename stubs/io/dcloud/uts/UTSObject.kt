// Stand-in for the uni-app UTS runtime (not served by any registry): the base of UTS classes.
package io.dcloud.uts

open class UTSObject
