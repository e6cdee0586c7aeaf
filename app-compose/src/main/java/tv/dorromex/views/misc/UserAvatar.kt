/*
 * Shows the party user's avatar with an edit badge and lets them replace it, rendering nothing
 * while Application.party.user is null. Tapping the avatar or the badge opens the system photo
 * picker. The chosen image is decoded, scaled to fit 256x256, compressed to JPEG, Base64-encoded
 * and sent through Application.party.update_user_avatar.
 */
package tv.dorromex.views.misc

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import java.io.ByteArrayOutputStream
import kotlin.io.encoding.Base64
import tv.dorromex.Application
import tv.dorromex.views.UserImage

@Composable
fun AvatarPickerView()
{
	// The picker hands back a null uri when the user cancels, so nothing is uploaded then.
	val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.PickVisualMedia(), onResult = { uri ->
		if (uri != null)
		{
			// ImageDecoder needs API 28; older devices fall back to MediaStore.
			val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				ImageDecoder.decodeBitmap(ImageDecoder.createSource(Application.context.contentResolver, uri))
			}
			else
			{
				@Suppress("DEPRECATION")
				MediaStore.Images.Media.getBitmap(Application.context.contentResolver, uri)
			}
			// Aspect ratio is kept, so a 1024x512 photo becomes 256x128 rather than a 256x256
			// square.
			val scaledBitmap = bitmap.scale(256, 256)
			Application.party.update_user_avatar(scaledBitmap.base64JPEG())
		}
	})
	fun click() = launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))

	Application.party.user?.let { user ->
		Box(contentAlignment = Alignment.TopStart) {
			UserImage(user = user, leader = false, modifier = Modifier.size(100.dp), large = true, action = ::click)

			// A 30dp circle set 70dp into the 100dp avatar, so it overlaps the lower-right edge.
			Box(modifier = Modifier.size(30.dp)
				.offset(70.dp, 70.dp)
				.clip(CircleShape)
				.background(background)
			)

			// Offsetting by 73dp and sizing to 24dp leaves a 3dp margin on each side, which
			// centres the icon in the 30dp circle.
			Image(Icons.Rounded.Edit, background, Modifier.offset(73.dp, 73.dp)
				.size(24.dp)
				.clickable { click() }
				.clip(CircleShape).background(accent)
				.padding(4.dp))
		}
	}
}

fun Bitmap.base64JPEG(): String
{ 		val stream = ByteArrayOutputStream()
	// Quality 100 is the highest JPEG setting.
	compress(Bitmap.CompressFormat.JPEG, 100, stream)
	return Base64.Default.encode(stream.toByteArray())
}

fun Bitmap.scale(reqHeightInPixels: Int, reqWidthInPixels: Int): Bitmap
{
	val matrix = Matrix()
	// CENTER scales by the smaller ratio, so the image fits inside the target box without
	// distortion.
	matrix.setRectToRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), RectF(0f, 0f, reqWidthInPixels.toFloat(), reqHeightInPixels.toFloat()), Matrix.ScaleToFit.CENTER)
	return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
