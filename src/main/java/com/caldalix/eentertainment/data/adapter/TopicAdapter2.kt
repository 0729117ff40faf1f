/*
 * Renders a list of topics in a RecyclerView, using one of two item layouts: a plain text post, or
 * a post with a three-column image grid. Each topic's layoutId is returned as the view type, and
 * that type picks the inflated layout and the holder class. onBindViewHolder then fills in the
 * header, the content text with tappable #star# tags, the like state and the delete menu. Likes,
 * deletes, detail taps and image taps go to the constructor lambdas, and avatar, star and topic
 * taps start detail activities directly. The Context is saved from the first parent in
 * onCreateViewHolder, and every later intent and dialog uses it.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RelatedStar
import com.caldalix.eentertainment.data.Topic
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.eentertainment.ui.StarDetailActivity
import com.caldalix.eentertainment.ui.TopicDetailActivity
import com.caldalix.eentertainment.ui.TraineeDetailActivity
import com.caldalix.eentertainment.ui.common.view.MyAvatar
import com.caldalix.eentertainment.ui.common.view.StarClickableSpan
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime

/**
 * The adapter only reads list. onLikeClick gets the like icon and count views so the caller can
 * restyle them. onRvImgClick gets the whole image list, the tapped index, the grid and the tapped
 * ImageView.
 */
class TopicAdapter2(
    val list: List<Topic>,
    screenWidth: Int,
    val onLikeClick: (bean: Topic, img: ImageView, txt: TextView) -> Unit,
    val onDetailClick: (bean: Topic) -> Unit,
    private val onRvImgClick: (imgs: List<String>, i: Int, recyclerViewImg: RecyclerView, img: ImageView) -> Unit,
    private val onDeleteClick: (bean: Topic) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * The alpha channel is zero, so a tapped star span shows no highlight background.
         */
        private val HIGHLIGHT_COLOR = Color.parseColor("#00000000")
        private const val TAG = "TopicAdapter2"

        /**
         * This class is open so ViewHolder2 can reuse every lookup. Each view is found once per
         * inflated row. Every id must exist in the layout, because a null result cannot be stored
         * in these non-null properties and construction fails.
         */
        open class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgAvatar: MyAvatar = itemView.findViewById(R.id.imgAvatar)
            val txtName: TextView = itemView.findViewById(R.id.txtName)
            val imgCrown: ImageView = itemView.findViewById(R.id.imgCrown)
            val txtDiamond: TextView = itemView.findViewById(R.id.txtDiamond)
            val imgBtnMenu: ImageButton = itemView.findViewById(R.id.imgBtnMenu)
            val txtTime: TextView = itemView.findViewById(R.id.txtTime)
            val txtContent: TextView = itemView.findViewById(R.id.txtContent)
            val txtComment: ConstraintLayout = itemView.findViewById(R.id.txtComment)
            val txtLike: ConstraintLayout = itemView.findViewById(R.id.txtLike)
            val constraintLayoutContent: ConstraintLayout =
                itemView.findViewById(R.id.constraintLayoutContent)
            val imgLike: ImageView = itemView.findViewById(R.id.imgLike)
            val textLike: TextView = itemView.findViewById(R.id.textLike)
        }

        /**
         * ViewHolder2 only adds the image grid, and it is also a ViewHolder1, so any type check
         * against ViewHolder1 also matches it.
         */
        class ViewHolder2(itemView: View) : ViewHolder1(itemView) {
            val recyclerViewImg: RecyclerView = itemView.findViewById(R.id.recyclerViewImg)
        }
    }

    /**
     * This stays null until the first onCreateViewHolder call. Until then, navigation and dialogs
     * quietly do nothing.
     */
    private var context: Context? = null
    // Height of one grid image: a third of the screen width minus 490 px
    private val mImgHeight = (screenWidth - 490) / 3

    /**
     * Only types 1 and 2 have their own layouts. Any other layoutId is inflated as layout 1 in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The first parent's context is kept and reused for every row, including rows bound later.
        if (context == null) {
            context = parent.context
        }
        var holder: RecyclerView.ViewHolder? = null
        when (viewType) {
            1 -> {
                holder =
                    ViewHolder1(
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_topic_1, parent, false)
                    )
            }
            2 -> {
                holder =
                    ViewHolder2(
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_topic_2, parent, false)
                    )
            }
            else -> {
                // Unknown view types fall back to the plain layout, so a row is always produced
                // and holder is never null at the return.
                holder =
                    ViewHolder1(
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_topic_1, parent, false)
                    )
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]

        // This captures the bound topic. It calls onDetailClick first and then opens
        // TopicDetailActivity with the topic under "MAIN_TOPIC". If context is null, the callback
        // still runs but no screen opens.
        val goToTopicDetail = {
            onDetailClick(bean)
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("MAIN_TOPIC", bean)
            context?.startActivity(intent)
        }

        // The ViewHolder2 case must come before ViewHolder1. Because of the subclassing, a
        // ViewHolder2 would otherwise be caught by the ViewHolder1 branch and its image grid left
        // unbound.
        when (holder) {
            is ViewHolder2 -> {
                holder.imgAvatar.setAvatar(bean.avatar)
                holder.txtName.text = bean.name
                holder.txtDiamond.text = "${bean.diamond}"
                holder.txtTime.text = bean.time.toTime()
                val content = bean.content
                val string = SpannableString(content)
                // Only the first occurrence of each "#name#" becomes tappable, because indexOf
                // searches from the start. With content "hi #Ann# and #Ann#", the span covers 3
                // until 8 (length 5) and the second tag stays plain. A star whose tag is absent is
                // skipped.
                for (star in bean.relatedStarlist) {
                    val index = content.indexOf("#" + star.name + "#")
                    if (index > -1) {
                        val clickableSpan = object : StarClickableSpan() {
                            override fun onClick(widget: View) {
                                goToStarDetail(star)
                            }
                        }
                        string.setSpan(
                            clickableSpan,
                            index,
                            index + ("#" + star.name + "#").length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                // LinkMovementMethod lets the ClickableSpans receive taps. Without it, the tags
                // would render but do nothing.
                holder.txtContent.movementMethod = LinkMovementMethod.getInstance()
                holder.txtContent.highlightColor = HIGHLIGHT_COLOR
                holder.txtContent.text = string
                // A new three-column layout manager and image adapter are set on every bind, so a
                // recycled row never shows the previous topic's images. Each cell is sized by
                // mImgHeight.
                holder.recyclerViewImg.layoutManager = GridLayoutManager(context, 3)
                holder.recyclerViewImg.adapter =
                    TopicImgAdapter(bean.imgs, mImgHeight) { i, img ->
                        onRvImgClick.invoke(bean.imgs, i, holder.recyclerViewImg, img)
                    }
                holder.imgCrown.setImageResource(if (bean.isVip) R.drawable.icon_crown_68 else R.drawable.icon_crown_grey_68)
                holder.imgLike.setImageResource(if (bean.isLiked) R.drawable.icon_good_solid_48_f4ea2a else R.drawable.icon_good_48_3b3b3b)
                // A count of zero or below shows the fixed label instead of a number. Positive
                // counts are formatted through toCount.
                holder.textLike.text = if (bean.likeCount > 0) bean.likeCount.toCount() else "点赞"

                // Visibility is set in both branches so a recycled row from the user's own topic
                // does not keep showing the menu for someone else's topic.
                if (bean.isSelf) {
                    holder.imgBtnMenu.visibility = View.VISIBLE
                    holder.imgBtnMenu.setOnClickListener {
                        context?.let {
                            // Only the confirm button acts, by calling onDeleteClick. Removing the
                            // topic from the list and refreshing the rows is left to that
                            // callback. Cancel just closes the dialog.
                            val builder = AlertDialog.Builder(it)
                                .setTitle("提示")
                                .setMessage("确定要删除这个话题吗？")
                                .setPositiveButton("确定") { dialog, _ ->
                                    onDeleteClick(bean)
                                }.setNegativeButton("取消") { dialog, _ ->
                                }
                            builder.show()
                        }
                    }
                } else {
                    holder.imgBtnMenu.visibility = View.GONE
                }

                val role = bean.role
                val imgAvatar = holder.imgAvatar
                setRoleImage(role, imgAvatar)

                // The content area and the comment button lead to the same detail screen and
                // callback.
                holder.constraintLayoutContent.setOnClickListener { goToTopicDetail() }
                holder.txtComment.setOnClickListener { goToTopicDetail() }

                // The adapter itself does not change bean.isLiked or likeCount here. Any visible
                // change comes from the callback editing the passed views.
                holder.txtLike.setOnClickListener {
                    onLikeClick(bean, holder.imgLike, holder.textLike)
                }

                // The topic's userId is passed to goToUserDetail, which opens the poster's
                // profile.
                holder.imgAvatar.setOnClickListener { goToUserDetail(bean.userId) }
            }

            is ViewHolder1 -> {
                // This is the same binding as the ViewHolder2 branch without the image grid. A
                // change to one branch must be copied to the other, or the two layouts will behave
                // differently.
                holder.imgAvatar.setAvatar(bean.avatar)
                holder.txtName.text = bean.name
                holder.txtDiamond.text = "${bean.diamond}"
                holder.txtTime.text = bean.time.toTime()
                val content = bean.content
                val string = SpannableString(content)
                for (star in bean.relatedStarlist) {
                    // As in the branch above, only the first "#name#" match per star is linked.
                    val index = content.indexOf("#" + star.name + "#")
                    if (index > -1) {
                        val clickableSpan = object : StarClickableSpan() {
                            override fun onClick(widget: View) {
                                goToStarDetail(star)
                            }
                        }
                        string.setSpan(
                            clickableSpan,
                            index,
                            index + ("#" + star.name + "#").length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                holder.txtContent.movementMethod = LinkMovementMethod.getInstance()
                holder.txtContent.highlightColor = HIGHLIGHT_COLOR
                holder.txtContent.text = string
                holder.imgCrown.setImageResource(if (bean.isVip) R.drawable.icon_crown_68 else R.drawable.icon_crown_grey_68)
                holder.imgLike.setImageResource(if (bean.isLiked) R.drawable.icon_good_solid_48_f4ea2a else R.drawable.icon_good_48_3b3b3b)
                holder.textLike.text = if (bean.likeCount > 0) bean.likeCount.toCount() else "点赞"

                // The menu is shown or hidden on every bind, for the same recycling reason as
                // above.
                if (bean.isSelf) {
                    holder.imgBtnMenu.visibility = View.VISIBLE
                    holder.imgBtnMenu.setOnClickListener {
                        context?.let {
                            val builder = AlertDialog.Builder(it)
                                .setTitle("提示")
                                .setMessage("确定要删除这个话题吗？")
                                .setPositiveButton("确定") { dialog, _ ->
                                    onDeleteClick(bean)
                                }.setNegativeButton("取消") { dialog, _ ->
                                }
                            builder.show()
                        }
                    }
                } else {
                    holder.imgBtnMenu.visibility = View.GONE
                }

                val role = bean.role
                val imgAvatar = holder.imgAvatar
                setRoleImage(role, imgAvatar)

                holder.constraintLayoutContent.setOnClickListener { goToTopicDetail() }
                holder.txtComment.setOnClickListener { goToTopicDetail() }

                holder.txtLike.setOnClickListener {
                    onLikeClick(bean, holder.imgLike, holder.textLike)
                }

                holder.imgAvatar.setOnClickListener { goToUserDetail(bean.userId) }
            }
        }
    }

    private fun goToUserDetail(userId: Int) {
        // The user id goes under the key "FAN_ID". If context is still null, nothing starts.
        val intent = Intent(context, FanDetailActivity::class.java)
        intent.putExtra("FAN_ID", userId)
        context?.startActivity(intent)
    }

    // Maps the topic's role to the role index shown by MyAvatar
    private fun setRoleImage(role: Int, imgAvatar: MyAvatar) {
        // The topic's role numbers are not the avatar's indices: for example, role 2 becomes index
        // 3 and role 3 becomes index 1. Roles outside 1 to 5 call nothing, so the avatar keeps
        // whatever role it already had.
        when (role) {
            1 -> {
                imgAvatar.resetRole(0)
            }
            2 -> {
                imgAvatar.resetRole(3)
            }
            3 -> {
                imgAvatar.resetRole(1)
            }
            4 -> {
                imgAvatar.resetRole(4)
            }
            5 -> {
                imgAvatar.resetRole(2)
            }
        }
    }

    private fun goToStarDetail(bean: RelatedStar) {
        val star = bean
        // isStar alone picks the screen. Both screens get the id under the same "STAR_ID" key.
        if (star.isStar) {
            val intent = Intent(context, StarDetailActivity::class.java)
            intent.putExtra("STAR_ID", star.id)
            context?.startActivity(intent)
        } else {
            val intent = Intent(context, TraineeDetailActivity::class.java)
            intent.putExtra("STAR_ID", star.id)
            context?.startActivity(intent)
        }
    }
}
