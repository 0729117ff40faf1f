/*
 * Builds an avatar view from a fixed layout holding a circular image, a crown and a title badge,
 * styled by an integer role. The constructor inflates that layout into itself and reads sizes and
 * the role from XML attributes, with dp defaults. It then resizes the three children and calls
 * displayByRole, which sets the frame, crown and badge images for the current role. resetRole
 * changes the role later and re-applies those images. Both setAvatar overloads load the picture
 * into the same circular image through Glide with GLIDE_OPTIONS_AVATAR.
 */
package com.caldalix.eentertainment.ui.common.view

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.Nullable
import android.support.annotation.RawRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR

/**
 * 用于适配herouser.role显示不同样式的自定义控件
 * 此布局中的控件宽高为定值，如果想更改，需要修改mciv和badge的高度、头像上下间距
 */
class MyAvatar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * 何为角色：
     * 普通用户：0
     * 学员：1
     * 站长：2
     * 艺术家：3
     * 机构：4
     */
    private var mMcivSize: Int
    private var mMcivMarginTop: Int
    private var mMcivMarginBottom: Int
    /**
     * ROLE_ORDINARY is also the default passed to getInt, so it stays when the role attribute is
     * absent.
     */
    private var mRole: Int = ROLE_ORDINARY
    private var mCrownSize: Int
    private var mBadgeWidth: Int

    init {
        inflate(context, R.layout.view_my_avatar, this)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyAvatar)

        // Each default is given in dp and converted with dp2px; with MCIV_SIZE 100 at density 2.75
        // the image becomes 275 px square.
        mMcivSize = ta.getDimensionPixelSize(R.styleable.MyAvatar_mci_size, dp2px(MCIV_SIZE))
        mMcivMarginTop =
            ta.getDimensionPixelSize(R.styleable.MyAvatar_mci_marginTop, dp2px(MCIV_MARGIN_TOP))
        mMcivMarginBottom =
            ta.getDimensionPixelSize(R.styleable.MyAvatar_mci_marginBottom, dp2px(MCIV_MARGIN_BOTTOM))
        mRole = ta.getInt(R.styleable.MyAvatar_role, mRole)

        mCrownSize = ta.getDimensionPixelSize(R.styleable.MyAvatar_crown_size, dp2px(CROWN_SIZE))
        mBadgeWidth = ta.getDimensionPixelSize(R.styleable.MyAvatar_badge_width, dp2px(BADGE_WIDTH))

        ta.recycle()

        //重设mci的大小、间距
        val mciv = findViewById<MyCircleImageView>(R.id.mciv_main)
        (mciv.layoutParams as LayoutParams).apply {
            this.width = mMcivSize
            this.height = mMcivSize
            this.topMargin = mMcivMarginTop
            this.bottomMargin = mMcivMarginBottom

        }

        findViewById<ImageView>(R.id.iv_crown).apply {
            layoutParams.width = mCrownSize
            // The crown stays square because the width is copied into the height.
            layoutParams.height = layoutParams.width
        }

        findViewById<ImageView>(R.id.iv_title).apply {
            layoutParams.width = mBadgeWidth
            // Badge height follows its width through the fixed ratio and is truncated: 50 dp at
            // density 3 is 150 px, and 150 / 2.9824562 ≈ 50.3 gives 50 px.
            layoutParams.height = (layoutParams.width / ASPECT_RATIO_BADGE).toInt()
        }

        displayByRole()
    }

    //根据mRole显示不同的边框、皇冠、称号
    private fun displayByRole() {
        // A role outside 0 to 4 matches no branch and leaves the current images as they are.
        // Passing 0 to setImageResource clears that ImageView, which is how roles without a crown
        // or badge hide it.
        when (mRole) {
            ROLE_ORDINARY -> {  //普通用户
                findViewById<MyCircleImageView>(R.id.mciv_main).setmAvatarCircle(0)
                findViewById<ImageView>(R.id.iv_crown).setImageResource(0)
                findViewById<ImageView>(R.id.iv_title).setImageResource(0)
            }
            ROLE_TRAINEE -> {   //学员
                findViewById<MyCircleImageView>(R.id.mciv_main).setmAvatarCircle(R.drawable.circie_trainee)
                findViewById<ImageView>(R.id.iv_crown).setImageResource(R.drawable.crown_trainee)
                findViewById<ImageView>(R.id.iv_title).setImageResource(R.drawable.badge_trainee)
            }
            ROLE_WEBMASTER -> { //站长
                findViewById<MyCircleImageView>(R.id.mciv_main).setmAvatarCircle(R.drawable.circie_webmaster)
                findViewById<ImageView>(R.id.iv_crown).setImageResource(0)
                findViewById<ImageView>(R.id.iv_title).setImageResource(R.drawable.badge_webmaster)
            }
            ROLE_ARTIST -> {    //艺术家
                findViewById<MyCircleImageView>(R.id.mciv_main).setmAvatarCircle(R.drawable.circie_artist)
                findViewById<ImageView>(R.id.iv_crown).setImageResource(R.drawable.crown_artist)
                findViewById<ImageView>(R.id.iv_title).setImageResource(R.drawable.badge_artist)
            }
            ROLE_INSTITUTION -> {   //机构
                findViewById<MyCircleImageView>(R.id.mciv_main).setmAvatarCircle(R.drawable.circie_institution)
                findViewById<ImageView>(R.id.iv_crown).setImageResource(0)
                findViewById<ImageView>(R.id.iv_title).setImageResource(R.drawable.badge_institution)
            }
        }
    }

    /**
     * Switches styles after construction; only the role images change, never the sizes read in
     * init.
     */
    fun resetRole(role: Int) {
        mRole = role
        displayByRole()
    }

    /**
     * Loads from a string source such as a URL or file path into the circular image.
     */
    fun setAvatar(avatar: String) {
        Glide.with(context).load(avatar).apply(GLIDE_OPTIONS_AVATAR)
            .into(findViewById<MyCircleImageView>(R.id.mciv_main))
    }

    /**
     * Loads a drawable or raw resource by id into the same image with the same options.
     */
    fun setAvatar(@DrawableRes @Nullable @RawRes resourceId: Int) {
        Glide.with(context).load(resourceId).apply(GLIDE_OPTIONS_AVATAR)
            .into(findViewById<MyCircleImageView>(R.id.mciv_main))
    }


    /**
     * Converts dp to pixels by screen density and truncates toward zero, so 30 dp at density 1.33
     * gives 39 px, not 40.
     */
    private fun dp2px(dpValue: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), resources.displayMetrics)
            .toInt()
    }

    companion object {
        private const val TAG = "MyAvatar"
        const  val ROLE_ORDINARY = 0
        const  val ROLE_TRAINEE = 1
        const  val ROLE_WEBMASTER = 2
        const  val ROLE_ARTIST = 3
        const  val ROLE_INSTITUTION = 4

        private const val MCIV_SIZE = 100 //circle_image_view的大小
        private const val CROWN_SIZE = 30
        private const val BADGE_WIDTH = 50
        private const val MCIV_MARGIN_TOP = 8
        private const val MCIV_MARGIN_BOTTOM = 8
        private const val ASPECT_RATIO_BADGE = 2.9824562f
    }
}
