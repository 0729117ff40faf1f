/*
 * Binds a list of TopicDetail rows into a RecyclerView and picks a row layout from each row's
 * layoutId. onCreateViewHolder turns that id into a holder class, and onBindViewHolder then
 * branches on the holder's class, so the class, not the id, decides which fields get filled. Like
 * taps, image taps and comment taps go to the constructor callbacks along with the views those
 * callbacks should update. Avatar, star-tag and comment taps start detail activities through the
 * Context saved from the first parent view.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RelatedStar
import com.caldalix.eentertainment.data.TopicDetail
import com.caldalix.eentertainment.ui.CommentDetailActivity
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.eentertainment.ui.StarDetailActivity
import com.caldalix.eentertainment.ui.TraineeDetailActivity
import com.caldalix.eentertainment.ui.common.view.MyAvatar
import com.caldalix.eentertainment.ui.common.view.StarClickableSpan
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The adapter only reads list, by position, and never changes it. screenWidth is used only to work
 * out the image cell height, and the four function parameters are the ways the adapter hands user
 * actions back to its owner.
 */
class TopicDetailAdapter2(
        val list: List<TopicDetail>,
        screenWidth: Int,
        val onTopicLikeClick: (data: TopicDetail, imgLike: ImageView, txtLike: TextView) -> Unit,
        private val onRvImgClick: (list: List<String>, index: Int, rv: RecyclerView, removeView: ImageView) -> Unit,
        private val onCommentDetailClick: (data: TopicDetail, imgLike: TextView, txtCommentCount: TextView) -> Unit,
        private val onCommentLikeClick: (data: TopicDetail, imgLike: TextView) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set once, from the parent of the first view holder created. It is reused for every
     * inflation, every Glide load and every startActivity call.
     */
    private var context: Context? = null
    /**
     * Fixed height for each cell of the image grid. For example, a 1080 px wide screen gives (1080
     * - 490) / 3 = 196 px, and a width below 490 would give a negative height.
     */
    private val mImgHeight: Int = (screenWidth - 490) / 3

    // 获取类别决定加载不同布局
    override fun getItemViewType(position: Int): Int {
        // This value comes back as viewType in onCreateViewHolder, so a row's layoutId alone picks
        // its layout.
        return list[position].layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (context == null) {
            context = parent.context
        }
        var holder: RecyclerView.ViewHolder
        // The ids 1 to 5 each pick a layout and holder. Any other id falls to the else branch,
        // which inflates the text-only topic layout with ViewHolder1, so such a row is bound like
        // a topic without images.
        when (viewType) {
            1 -> {
                holder = ViewHolder1(LayoutInflater.from(context).inflate(R.layout.item_topic_1, parent, false))
            }

            2 -> {
                holder = ViewHolder2(LayoutInflater.from(context).inflate(R.layout.item_topic_2, parent, false))
            }

            3 -> {
                holder = ViewHolder3(LayoutInflater.from(context).inflate(R.layout.item_news_detail_2, parent, false))
            }

            4 -> {
                holder = ViewHolder4(LayoutInflater.from(context).inflate(R.layout.item_comment_detail_1, parent, false))
            }

            5 -> {
                holder = ViewHolder5(LayoutInflater.from(context).inflate(R.layout.item_news_detail_4, parent, false))
            }
            else -> {
                holder = ViewHolder1(LayoutInflater.from(context).inflate(R.layout.item_topic_1, parent, false))
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]
        // ViewHolder2 must stay above ViewHolder1 because it is a subclass. If the order were
        // swapped, image rows would match the ViewHolder1 branch and their grid would never be
        // bound. ViewHolder3 and ViewHolder5 match no branch, so nothing is bound for them.
        when (holder) {
            // 有图片可展示
            is ViewHolder2 -> {
                holder.imgAvatar.setAvatar(bean.avatar)
                holder.txtName.text = bean.name
                holder.txtDiamond.text = bean.diamond.toString()
                holder.txtTime.text = bean.time.toTime()

                val spannable = SpannableString(bean.content)
                // Each related star whose "#name#" tag appears in the content becomes a clickable
                // span. indexOf finds only the first occurrence, so in "hi #Ann# and #Ann#" with
                // name Ann only the span from 3 to 8 (length 5) is set. A tag that is not in the
                // text returns -1 and is skipped.
                bean.relatedStarlist.forEach { star ->
                    val startIndex: Int = bean.content.indexOf("#${star.name}#")
                    val textLength = "#${star.name}#".length
                    if (startIndex > -1) {
                        val connect = object : StarClickableSpan() {
                            override fun onClick(widget: View) {
                                goToStarDetail(star)
                            }
                        }
                        spannable.setSpan(connect, startIndex, startIndex + textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }

                // Clickable spans get no taps unless the TextView uses LinkMovementMethod.
                holder.txtContent.movementMethod = LinkMovementMethod.getInstance()
                // parseColor reads this as #AARRGGBB with an alpha of 00, so the tapped tag shows
                // no visible press highlight.
                holder.txtContent.highlightColor = HIGHLIGHT_COLOR
                holder.txtContent.text = spannable

                // A new layout manager and adapter are attached on every bind. A tapped image
                // reports its index, and the callback receives the full URL list, the grid and the
                // tapped ImageView.
                holder.recyclerViewImg.layoutManager = GridLayoutManager(context, 3)
                holder.recyclerViewImg.adapter = TopicImgAdapter(bean.imgs, mImgHeight) { index: Int, imgView: ImageView ->
                    //条目图片点击回调
                    onRvImgClick.invoke(bean.imgs, index, holder.recyclerViewImg, imgView)
                }

                //加载vip标识
                holder.imgCrown.setImageResource(if (bean.isVip) R.drawable.icon_crown_68 else R.drawable.icon_crown_grey_68)

                //加载点赞标示
                holder.imgLike.setImageResource(if (bean.isLiked) R.drawable.icon_good_solid_48_f4ea2a else R.drawable.icon_good_48_3b3b3b)
                // A count of zero or less shows the fixed like label in place of a number.
                holder.textLike.text = if (bean.favorite > 0) bean.favorite.toCount() else "点赞"

                // 加载标识
                bean.role.setRoleImage(holder.imgAvatar)

                //设置各个点击事件
                holder.txtLike.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The adapter does not change the like state itself. The callback gets the
                        // icon and the count view so it can update them after it handles the like.
                        onTopicLikeClick.invoke(bean, holder.imgLike, holder.textLike)
                    }
                })
                holder.imgAvatar.setOnClickListener {
                    goToUserDetail(bean.userId)
                }
            }

        // 无图
            is ViewHolder1 -> {
                // Same steps as the image branch but with no grid. Rows with an unknown layoutId
                // also arrive here.
                holder.imgAvatar.setAvatar(bean.avatar)
                holder.txtName.text = bean.name
                holder.txtDiamond.text = bean.diamond.toString()
                holder.txtTime.text = bean.time.toTime()

                val spannable = SpannableString(bean.content)
                bean.relatedStarlist.forEach { star ->
                    val startIndex: Int = bean.content.indexOf("#${star.name}#")
                    val textLength = "#${star.name}#".length
                    if (startIndex > -1) {
                        val connect = object : StarClickableSpan() {
                            override fun onClick(widget: View) {
                                goToStarDetail(star)
                            }
                        }
                        spannable.setSpan(connect, startIndex, startIndex + textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }

                holder.txtContent.movementMethod = LinkMovementMethod.getInstance()
                holder.txtContent.highlightColor = HIGHLIGHT_COLOR
                holder.txtContent.text = spannable

                //加载vip标识
                holder.imgCrown.setImageResource(if (bean.isVip) R.drawable.icon_crown_68 else R.drawable.icon_crown_grey_68)

                //加载点赞标示
                holder.imgLike.setImageResource(if (bean.isLiked) R.drawable.icon_good_solid_48_f4ea2a else R.drawable.icon_good_48_3b3b3b)
                holder.textLike.text = if (bean.favorite > 0) bean.favorite.toCount() else "点赞"

                // 加载标识
                bean.role.setRoleImage(holder.imgAvatar)

                //设置各个点击事件
                holder.txtLike.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onTopicLikeClick.invoke(bean, holder.imgLike, holder.textLike)
                    }
                })
                holder.imgAvatar.setOnClickListener {
                    goToUserDetail(bean.userId)
                }
            }

        // 评论布局
            is ViewHolder4 -> {
                // The avatar load is skipped while context is still null.
                context?.let {
                    Glide.with(it).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(holder.imgAvatar)
                }
                holder.txtName.text = bean.name
                holder.txtTime.text = bean.time.toTime()
                holder.txtContent.text = bean.content

                // The heart goes in the left drawable slot, and the 0 values leave the top, right
                // and bottom slots empty. The filled or grey icon follows isLiked.
                holder.txtFavorite.setCompoundDrawablesWithIntrinsicBounds(if (bean.isLiked)
                    R.drawable.icon_heart_45_f03c5d else R.drawable.icon_heart_45_949494, 0, 0, 0)

                holder.txtFavorite.text = bean.favorite.toString()
                // The reply count is formatted with toCount and followed by the comment label.
                holder.txtCommentCount.text = "${bean.secondCommentCount.toCount()} 评论"

                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The callback runs first, and then the comment detail screen opens with
                        // comment type 2.
                        onCommentDetailClick.invoke(bean, holder.txtFavorite, holder.txtCommentCount)

                        val intent = Intent(context, CommentDetailActivity::class.java)
                        intent.putExtra("COMMENT_TYPE", 2)
                        // The cast needs TopicDetail to implement Parcelable. Otherwise the tap
                        // throws ClassCastException.
                        intent.putExtra("MAIN_COMMENT", bean as Parcelable)
                        this@TopicDetailAdapter2.context?.startActivity(intent)
                    }
                })
                holder.txtFavorite.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onCommentLikeClick.invoke(bean, holder.txtFavorite)
                    }
                })
                holder.imgAvatar.setOnClickListener {
                    goToUserDetail(bean.userId)
                }
            }

        }
    }

    /**
     * Opens the fan detail screen with the user id as FAN_ID. It is used by the avatar tap in
     * every bound layout.
     */
    private fun goToUserDetail(userId: Int) {
        val intent = Intent(context, FanDetailActivity::class.java)
        intent.putExtra("FAN_ID", userId)
        context?.startActivity(intent)
    }

    /**
     * 设置角色标示
     */
    private fun Int.setRoleImage(imgAvatar: MyAvatar) {
        // Maps the row's role code to the index that MyAvatar.resetRole expects, for example 2
        // becomes 3 and 5 becomes 2. A code outside 1 to 5 makes no resetRole call.
        when (this) {
            1 -> imgAvatar.resetRole(0)
            2 -> imgAvatar.resetRole(3)
            3 -> imgAvatar.resetRole(1)
            4 -> imgAvatar.resetRole(4)
            5 -> imgAvatar.resetRole(2)
        }
    }

    private fun goToStarDetail(bean: RelatedStar) {
        // Both screens take the same STAR_ID extra. isStar decides only which activity opens.
        if (bean.isStar) {
            val intent = Intent(context, StarDetailActivity::class.java)
            intent.putExtra("STAR_ID", bean.id)
            this@TopicDetailAdapter2.context?.startActivity(intent)
        } else {
            val intent = Intent(context, TraineeDetailActivity::class.java)
            intent.putExtra("STAR_ID", bean.id)
            this@TopicDetailAdapter2.context?.startActivity(intent)
        }
    }

    /**
     * The holders are nested in the companion object, so they keep no reference to an adapter
     * instance and only cache view lookups.
     */
    companion object {
        private val HIGHLIGHT_COLOR = Color.parseColor("#00000000")

        /**
         * Declared open so that ViewHolder2 inherits every topic field and adds only the image
         * grid. Each field is looked up once, when the holder is created.
         */
        open class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgAvatar = itemView.findViewById<MyAvatar>(R.id.imgAvatar)
            val txtName = itemView.findViewById<TextView>(R.id.txtName)
            val imgCrown = itemView.findViewById<ImageView>(R.id.imgCrown)
            val txtDiamond = itemView.findViewById<TextView>(R.id.txtDiamond)
            val imgBtnMenu = itemView.findViewById<ImageButton>(R.id.imgBtnMenu)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
            val txtContent = itemView.findViewById<TextView>(R.id.txtContent)
            val txtComment = itemView.findViewById<ConstraintLayout>(R.id.txtComment)
            val txtLike = itemView.findViewById<ConstraintLayout>(R.id.txtLike)
            val imgLike = itemView.findViewById<ImageView>(R.id.imgLike)
            val textLike = itemView.findViewById<TextView>(R.id.textLike)
        }

        class ViewHolder2(itemView: View) : ViewHolder1(itemView) {
            val recyclerViewImg = itemView.findViewById<RecyclerView>(R.id.recyclerViewImg)
        }

        /**
         * Has no view fields. With no bind branch, a layout-3 row shows item_news_detail_2 as
         * inflated.
         */
        class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        /**
         * Field set for the comment layout. Its avatar is a plain CircleImageView filled by Glide
         * rather than a MyAvatar, so no role badge is set here.
         */
        class ViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgAvatar = itemView.findViewById<CircleImageView>(R.id.imgAvatar)
            val txtName = itemView.findViewById<TextView>(R.id.txtName)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
            val txtContent = itemView.findViewById<TextView>(R.id.txtContent)
            val txtFavorite = itemView.findViewById<TextView>(R.id.txtFavorite)
            val txtCommentCount = itemView.findViewById<TextView>(R.id.txtCommentCount)
        }

        /**
         * Has no view fields. A layout-5 row shows item_news_detail_4 as inflated.
         */
        class ViewHolder5(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }
    }
}
