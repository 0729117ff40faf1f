/*
 * Lists payment methods, and unlike the paged responses it has no page count.
 */
package com.caldalix.eentertainment.data.net

class GetPayMethodsResponse :BaseResponse(){
   var data:List<GetPayMethodsModel>?=null
}
