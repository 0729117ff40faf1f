/*
 * Shared constants: a separator for search-history keywords, id and display-name pairs for two
 * kinds of content, topic sort codes and the selectable document types.
 */
package com.caldalix.eentertainment.util

import com.caldalix.eentertainment.data.DocType

const val HISTORY_KEYWORD_SEPARATOR = "|"

const val NC_ID_PRODUCT = "NC_ID_PRODUCT"

const val NC_NAME_PRODUCT = "商品"

const val NC_ID_ARTICLE = "NC_ID_ARTICLE"

const val NC_NAME_ARTICLE = "文章"

/**
 * The sort codes run 1 to 4: time and heat, each in descending and ascending order.
 */
const val TOPIC_SORT_TYPE_TIME_DESC = 1

const val TOPIC_SORT_TYPE_TIME_ASC = 2

const val TOPIC_SORT_TYPE_HOT_DESC = 3

const val TOPIC_SORT_TYPE_HOT_ASC = 4

val CONST_DOC_TYPE_LIST: List<DocType> = listOf(DocType(1, "身份证"), DocType(2, "护照"))
