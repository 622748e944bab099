/*
 * Fills in the related objects of an already built post by running one lookup use case per
 * relation and assigning each result onto that post. execute runs the add steps one after another,
 * and each lookup's execute returns its value directly. Every step writes fields of the same post
 * instance, and that instance is returned rather than a copy. Steps that depend on the post's data
 * kind or target kind branch on that kind and leave any other kind untouched.
 */
package com.elvivik.socialcloud.sdk.social.domain.post

import com.elvivik.socialcloud.sdk.core.domain.ComposerUseCase
import com.elvivik.socialcloud.sdk.core.domain.file.FileGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.file.ImageGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.reaction.MyReactionsGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.user.UserGetUseCase
import com.elvivik.socialcloud.sdk.helper.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.domain.comment.LatestCommentsGetUseCase
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityGetUseCase
import com.elvivik.socialcloud.sdk.social.domain.community.member.CommunityMemberGetUseCase
import com.elvivik.socialcloud.sdk.social.domain.post.flag.IsPostFlaggedByMeUseCase

internal class PostComposerUseCase : ComposerUseCase() {

    /**
     * Mutates the given post and returns that same object, so a caller still holding the argument
     * sees every filled-in field.
     */
    fun execute(post: AmityPost): AmityPost {
        addChildren(post)
        addData(post)
        addMyReactions(post)
        addMyFlag(post)
        addPostedUser(post)
        addSharedUser(post)
        addTarget(post)
        addLatestComments(post)
        addMentionees(post)
        return post
    }

    private fun addChildren(post: AmityPost) {
        // children is replaced wholesale with whatever PostsGetUseCase returns for the stored
        // child post ids.
        post.children = PostsGetUseCase().execute(post.childrenPostIds)
    }

    private fun addData(post: AmityPost) {
        // Only the listed media kinds load anything. IMAGE and FILE resolve the file itself by
        // fileId, while VIDEO and CLIP resolve only their thumbnail image.
        when (post.data) {
            is AmityPost.Data.IMAGE -> {
                post.data.image = ImageGetUseCase().execute(post.data.fileId)
            }
            is AmityPost.Data.FILE -> {
                post.data.file = FileGetUseCase().execute(post.data.fileId)
            }
            is AmityPost.Data.VIDEO -> {
                post.data.thumbnail = ImageGetUseCase().execute(post.data.thumbnailFileId)
            }
            is AmityPost.Data.CLIP -> {
                post.data.thumbnail = ImageGetUseCase().execute(post.data.thumbnailFileId)
            }
            else -> {
                // do nothing
            }
        }
    }

    private fun addMyReactions(post: AmityPost) {
        post.myReactions = MyReactionsGetUseCase().execute(AmityReactionReferenceType.POST, post.postId)
    }

    private fun addMyFlag(post: AmityPost) {
        post.flaggedByMe = IsPostFlaggedByMeUseCase().execute(post.postId)
    }

    private fun addPostedUser(post: AmityPost) {
        post.postedUser = UserGetUseCase().execute(post.creatorId)
    }

    private fun addSharedUser(post: AmityPost) {
        // When sharedUserId is null the lookup is skipped and sharedUser keeps whatever value it
        // already had.
        post.sharedUserId?.let { sharedUserId ->
            post.sharedUser = UserGetUseCase().execute(sharedUserId)
        }
    }

    private fun addLatestComments(post: AmityPost) {
        // Latest comments are looked up by the literal reference type "post" together with this
        // post's id.
        post.latestComments = LatestCommentsGetUseCase().execute("post", post.postId)
    }

    private fun addMentionees(post: AmityPost) {
        // map keeps the list order and returns the same mentionee objects. Only USER mentionees
        // get their user filled in; all others pass through unchanged.
        post.mentionees = post.mentionees.map { mentionee ->
            if (mentionee is AmityMentionee.USER) {
                mentionee.user = UserGetUseCase().execute(mentionee.userId)
            }
            mentionee
        }
    }

    private fun addTarget(post: AmityPost) {
        when (post.target) {
            is AmityPost.Target.COMMUNITY -> {
                post.target.targetCommunity = CommunityGetUseCase().execute(post.target.targetCommunityId)
                // The poster's membership record is looked up from the target community id and
                // postedUserId.
                post.target.postedCommunityMember =
                    CommunityMemberGetUseCase().execute(
                        post.target.targetCommunityId,
                        post.postedUserId
                    )
            }
            is AmityPost.Target.USER -> {
                post.target.targetUser = UserGetUseCase().execute(post.target.targetUserId)
            }
            else -> {
                // do nothing
            }
        }
    }
}
