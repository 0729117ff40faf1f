/*
 * One shipment tracking step; type marks it as the first, a middle or the last node.
 */
package com.caldalix.eentertainment.data

/**
 *备注:订单物流信息
 */
class Ship(val time: String, val content: String, val type: ShipType) {

    enum class ShipType {
        START,      // 物流的起点
        NORMAL,     // 正常的物流节点
        END         // 物流终点
    }
}
