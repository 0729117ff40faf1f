/*
 * Binds editable category rows whose three inputs write straight back into their ProductCategory
 * as the user types. Each TextWatcher is kept in its EditText's tag, so a recycled view can drop
 * the watcher of its previous item before new text is set. The delete button hands the item to
 * onDeleteClick and leaves removing it to the caller.
 */
package com.caldalix.eentertainment.data.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ProductCategory
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class ProductCategoryAdapter(list: List<ProductCategory>
                             , val onDeleteClick: (ProductCategory) -> Unit) : CommonAdapter<ProductCategory>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bean = list[position]
        val itemView = holder.itemView

        val txtCategory = itemView.findViewById<TextView>(R.id.txtCategory)
        val inputCategory = itemView.findViewById<EditText>(R.id.inputCategory)
        val inputPrice = itemView.findViewById<EditText>(R.id.inputPrice)
        val imgBtnClose = itemView.findViewById<ImageButton>(R.id.imgBtnClose)
        val inputCount = itemView.findViewById<EditText>(R.id.inputCount)

        txtCategory.text = "第${bean.sort}类："

        // The previous watcher must be removed first, because setText would otherwise fire it and
        // overwrite the title of whichever item this view was last bound to.
        if (inputCategory.tag is TextWatcher) inputCategory.removeTextChangedListener(inputCategory.tag as TextWatcher)
        inputCategory.setText(bean.title)

        if (inputPrice.tag is TextWatcher) inputPrice.removeTextChangedListener(inputPrice.tag as TextWatcher)
        // Zero or negative values show as an empty field rather than 0.
        inputPrice.setText(if (bean.price > 0)  "${bean.price}"  else "")

        if (inputCount.tag is TextWatcher) inputCount.removeTextChangedListener(inputCount.tag as TextWatcher)
        inputCount.setText(if (bean.count > 0) "${bean.count}" else "")

        val titleWatcher = object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {bean.title  = p0?.toString() ?: ""}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int){}

        }

        // Watchers are attached only after all three setText calls, so binding itself never writes
        // into bean.
        inputCategory.addTextChangedListener(titleWatcher)
        inputCategory.tag = titleWatcher

        val priceWatcher = object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

                var price = 0.0
                try {
                    p0?.toString()?.let {
                        price = it.toDouble()
                    }
                }catch (e:NumberFormatException){
                    e.printStackTrace()
                }
                bean.price = price

            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int){}

        }

        inputPrice.addTextChangedListener(priceWatcher)
        inputPrice.tag = priceWatcher

        val countWatcher = object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

                // Count uses the same fallback: "3" stores 3, while "" or a decimal such as "3.5"
                // fails toInt and stores 0.
                var count = 0
                try {
                    p0?.toString()?.let {
                        count = it.toInt()
                    }
                }catch (e:NumberFormatException){
                    e.printStackTrace()
                }
                bean.count = count

            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int){}

        }

        inputCount.addTextChangedListener(countWatcher)

        inputCount.tag = countWatcher

        // INVISIBLE rather than GONE keeps the button's space, so deletable and fixed rows keep
        // the same layout.
        imgBtnClose.visibility = if (bean.isDeletable) View.VISIBLE else View.INVISIBLE

        imgBtnClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onDeleteClick(bean)
            }

        })

    }

    override fun getLayoutId(): Int {

        return R.layout.item_product_category

    }

}
