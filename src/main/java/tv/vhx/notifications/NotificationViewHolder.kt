package tv.vhx.notifications

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import tv.vhx.R

/** The prompt card at the top of Browse: a title, a message and two buttons. */
class NotificationViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.notification_prompt_title)
    val message: TextView = itemView.findViewById(R.id.notification_prompt_message)
    val positiveButton: Button = itemView.findViewById(R.id.notification_prompt_positive)
    val negativeButton: Button = itemView.findViewById(R.id.notification_prompt_negative)

    /** Shows a prompt; either button runs its action, then [onFinished]. */
    fun bind(titleText: String, messageText: String, positive: String, negative: String,
             onPositive: () -> Unit, onNegative: () -> Unit, onFinished: () -> Unit) {
        title.text = titleText
        message.text = messageText
        positiveButton.text = positive
        negativeButton.text = negative
        positiveButton.setOnClickListener { onPositive(); onFinished() }
        negativeButton.setOnClickListener { onNegative(); onFinished() }
    }

    class Builder(private val parent: ViewGroup) {
        fun build(): NotificationViewHolder =
                NotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.notification_prompt_row, parent, false))
    }
}
