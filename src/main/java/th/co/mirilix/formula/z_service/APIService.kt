package th.co.mirilix.formula.z_service

import android.os.Handler
import android.os.Looper

import com.norlerex.formula.z_service.iService

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service. When the system property API_PROPERTY names a server (for example
 * "http://127.0.0.1:8089"), every request, relative or with a full URL, goes to that server with
 * its path and body kept.
 */
class APIService {

    fun createService(): iService? {
        val client = OkHttpClient.Builder()
        val api = System.getProperty(API_PROPERTY)
        if (!api.isNullOrEmpty()) {
            val server = HttpUrl.get(api)
            client.addInterceptor { chain ->
                val url = chain.request().url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks on the main thread, as Retrofit gives them on Android by default; the view
            // models set their LiveData there.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(iService::class.java)
    }

    companion object {
        const val BASE_URL = "https://www.publisher.example/api/magazine/"
        const val API_PROPERTY = "formula.api"
    }
}
