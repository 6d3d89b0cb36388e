/*
 * Stand-in for the app's backend: the magazine backend (issues, articles, search, explore, ads,
 * config, rules), the member service (members, news, payment callbacks) and the product feed.
 * It serves the JSON the app's models read, built from stubs/server/data.json by real filtering,
 * sorting and paging, keeps members and transactions in memory while it runs, and serves the
 * issue PDFs from stubs/server/pdf/ and generated solid-colour PNGs for every image URL.
 * Requests are told apart by path only (the app rewrites every host to this server's).
 */
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

const val SEARCH_PAGE_SIZE = 3
const val NEWS_PAGE_SIZE = 5

class StubServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url = "http://127.0.0.1:${server.address.port}"
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val data = JsonParser().parse(File("stubs/server/data.json").readText().replace("{base}", url)).asJsonObject
    private val issues = data.getAsJsonArray("issues").map { it.asJsonObject }
    private val articles = data.getAsJsonArray("articles").map { it.asJsonObject }

    /** Every sendSuccessTransaction form received, in order. */
    val transactions = CopyOnWriteArrayList<Map<String, String>>()
    /** Members by registration order; each map holds the profile fields plus psw. */
    val members = CopyOnWriteArrayList<MutableMap<String, String>>(
        data.getAsJsonArray("members").map { m -> m.asJsonObject.entrySet().associate { it.key to it.value.asString }.toMutableMap() })
    private val pictures = ConcurrentHashMap<String, ByteArray>()

    init {
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                send(ex, 500, e.toString().toByteArray(), "text/plain")
            }
        }
    }

    fun start() = server.start()
    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes()
        val form = parseForm(ex.requestHeaders.getFirst("Content-Type") ?: "", body)
        when {
            path.startsWith("/pdf/") -> {
                val f = File("stubs/server/pdf", path.removePrefix("/pdf/"))
                if (f.isFile && !path.contains("..")) send(ex, 200, f.readBytes(), "application/pdf") else notFound(ex)
            }
            path.startsWith("/img/") -> send(ex, 200, png(path), "image/png")
            path.startsWith("/member/") && path.endsWith(".jpg") ->
                pictures[path.removePrefix("/member/").removeSuffix(".jpg")]?.let { send(ex, 200, it, "image/jpeg") } ?: notFound(ex)
            path == "/wp-content/croncache/json_product.json" -> json(ex, obj("product" to data["products"]))
            path == "/api/model/" || path == "/api/model" -> json(ex, news(form))
            path == "/api/member/" || path == "/api/member" -> json(ex, member(form))
            path == "/api/magazine/formula" || path.startsWith("/api/magazine/formula/") ->
                magazine(ex, path.removePrefix("/api/magazine/formula").trim('/').split('/'), form)
            else -> notFound(ex)
        }
    }

    // ---------------------------------------------------------------- magazine backend
    private fun magazine(ex: HttpExchange, seg: List<String>, form: Map<String, String>) {
        val f = { k: String -> form[k] ?: "" }
        when {
            seg == listOf("") && ex.requestMethod == "GET" -> json(ex, magazines())
            seg == listOf("year") -> json(ex, obj("year" to data["years"]))
            seg == listOf("brand") -> json(ex, obj("brand" to data["brands"]))
            seg == listOf("config") -> json(ex, obj("checkout" to data["checkout"]))
            seg == listOf("rules") -> json(ex, obj("rules" to data["rules"]))
            seg == listOf("ads") -> json(ex, obj("ads" to data["ads"]))
            seg == listOf("explore") -> json(ex, obj("explore" to array(data.getAsJsonArray("explore").map {
                obj("id" to it.asJsonObject["id"], "name" to it.asJsonObject["name"])
            })))
            seg == listOf("search") -> json(ex, searchPage(articles.filter { a ->
                val kw = f("keyword").lowercase()
                (kw.isEmpty() || listOf("title", "column", "writer", "brand").any { a.s(it).lowercase().contains(kw) })
                        && (f("brand").isEmpty() || brandMatches(a.s("brand"), f("brand")))
                        && inYears(issueOf(a)!!.s("magazine_year").toInt(), f("year_from"), f("year_to"))
            }, form))
            seg.size >= 2 && seg[0] == "search" -> {
                // The explore keyword's id is in the path: search/<id>&sec=explore
                val tagged = data.getAsJsonArray("explore").map { it.asJsonObject }.find { it.s("id") == seg[1].substringBefore('&') }
                    ?.getAsJsonArray("articles")?.map { it.asString } ?: emptyList()
                json(ex, searchPage(articles.filter { it.s("ID") in tagged }, form))
            }
            seg.size == 1 -> json(ex, issueList(seg[0]))
            seg.size == 2 && seg[0] == "ebook" -> json(ex, obj("formula" to array(articles.filter { it.s("ID") == seg[1] }.map { article(it) })))
            else -> notFound(ex)
        }
    }

    /** All issues grouped by year, newest year and newest month first. */
    private fun magazines(): JsonObject {
        val byYear = issues.sortedByDescending { it.s("magazine_year") + it.s("magazine_month") }.groupBy { it.s("magazine_year") }
        return obj("formula" to array(byYear.map { (year, list) ->
            obj("title_text" to gson.toJsonTree(year), "data" to array(list.map { i ->
                pick(i, "magazine_cover", "magazine_month_th", "magazine_issue", "magazine_title", "magazine_year", "magazine_month")
            }))
        }))
    }

    /** One issue (key yyyymm): its cover and its articles; an unknown key gives an empty list. */
    private fun issueList(key: String): JsonObject {
        val issue = issues.find { it.s("magazine_year") + it.s("magazine_month") == key } ?: return obj("formula" to JsonArray())
        return obj("cover" to pick(issue, "magazine_cover", "magazine_issue", "magazine_month", "magazine_year", "link_ookbee",
            "link_magzter", "link_naiin", "link_seed", "is_free", "magazine_pdf", "magazine_title"),
            "formula" to array(articles.filter { it.s("issue") == key }.map { article(it) }))
    }

    private fun searchPage(found: List<JsonObject>, form: Map<String, String>): JsonObject {
        if (found.isEmpty()) return obj("search" to obj("num_count" to gson.toJsonTree("0"), "pageall" to gson.toJsonTree("0")))
        val comparator: Comparator<JsonObject> = when (form["sort_order"]) {
            "editername" -> compareBy { it.s("writer") }
            "title" -> compareBy { it.s("title") }
            "magazinepage" -> compareBy { it.s("magazine_page").toInt() }
            else -> compareBy { it.s("ID").toInt() }
        }
        val sorted = found.sortedWith(if (form["sort_by"].equals("ASC", true)) comparator else comparator.reversed())
        val page = (form["pageno"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pages = (found.size + SEARCH_PAGE_SIZE - 1) / SEARCH_PAGE_SIZE
        return obj("search" to obj("num_count" to gson.toJsonTree("${found.size}"), "pageall" to gson.toJsonTree("$pages")),
            "formula" to array(sorted.drop((page - 1) * SEARCH_PAGE_SIZE).take(SEARCH_PAGE_SIZE).map { article(it) }))
    }

    /** The brand filter takes a brand name or id. */
    private fun brandMatches(articleBrand: String, wanted: String) = data.getAsJsonArray("brands").map { it.asJsonObject }
        .any { it.s("name") == articleBrand && (it.s("name").equals(wanted, true) || it.s("id") == wanted) }

    /** Inclusive year range; an empty or non-numeric bound (e.g. "ALL") is open. */
    private fun inYears(year: Int, from: String, to: String) =
        year >= (from.toIntOrNull() ?: Int.MIN_VALUE) && year <= (to.toIntOrNull() ?: Int.MAX_VALUE)

    private fun issueOf(a: JsonObject) = issues.find { it.s("magazine_year") + it.s("magazine_month") == a.s("issue") }

    /** An article as the app reads it, with its issue's fields. */
    private fun article(a: JsonObject): JsonObject {
        val o = pick(a, "ID", "title", "column", "writer", "magazine_page", "cover", "caption", "gallery", "link")
        val issue = issueOf(a)!!
        for (k in listOf("magazine_issue", "magazine_year", "magazine_month", "magazine_cover", "link_ookbee", "link_naiin", "link_magzter", "link_seed"))
            o.add(k, issue[k])
        return o
    }

    // ---------------------------------------------------------------- member service
    private fun news(form: Map<String, String>): JsonObject {
        val sec = form["sec"] ?: ""
        val page = (form["pageno"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val list = data.getAsJsonArray("news").map { it.asJsonObject }.filter { sec.isEmpty() || it.s("sec") == sec }
        return obj("news" to array(list.drop((page - 1) * NEWS_PAGE_SIZE).take(NEWS_PAGE_SIZE)
            .map { pick(it, "id", "title", "image", "date", "link") }))
    }

    private fun member(form: Map<String, String>): JsonObject {
        val f = { k: String -> form[k] ?: "" }
        val byId = members.find { it["id"] == f("sid") }
        return when (f("ac")) {
            "gen" -> {
                val known = members.find { it["email"].equals(f("email"), true) }
                when {
                    known == null -> {
                        val m = mutableMapOf("id" to "${(members.maxOfOrNull { it["id"]!!.toInt() } ?: 0) + 1}", "gender" to "")
                        for (k in listOf("first_name", "last_name", "email", "birthdate", "image_url", "psw", "type", "mobile", "mid", "token_gcm", "os"))
                            m[k] = f(k)
                        members.add(m)
                        answer("200", "Registered", m)
                    }
                    known["psw"] == f("psw") -> answer("200", "Signed in", known)
                    else -> answer("401", "Wrong email or password")
                }
            }
            "view" -> byId?.let { answer("200", "OK", it) } ?: answer("404", "Member not found")
            "update", "edit" -> byId?.let { m ->
                for (k in listOf("first_name", "last_name", "email", "birthdate", "mobile", "gender",
                        "addr1", "addr_sub_district", "addr_district", "addr_province", "addr_zip", "addr_country"))
                    form[k]?.let { m[k] = it }
                form["pic"]?.let {
                    pictures[m["id"]!!] = it.toByteArray(Charsets.ISO_8859_1)
                    m["image_url"] = "$url/member/${m["id"]}.jpg"
                }
                answer("200", "Updated", m)
            } ?: answer("404", "Member not found")
            "forgot" -> if (members.any { it["email"].equals(f("email"), true) })
                answer("200", "We have sent a password reset link to ${f("email")}")
            else answer("404", "No member with the email ${f("email")}")
            "payment_callback" -> {
                transactions.add(form.toMap())
                answer("200", "Transaction recorded")
            }
            else -> answer("400", "Unknown ac '${f("ac")}'")
        }
    }

    private fun answer(code: String, message: String, m: Map<String, String>? = null): JsonObject {
        val o = obj("response" to obj("code" to gson.toJsonTree(code), "message" to gson.toJsonTree(message)))
        if (m != null) o.add("data", gson.toJsonTree(listOf("id", "first_name", "last_name", "email", "birthdate", "mobile", "gender", "image_url")
            .associateWith { m[it] ?: "" }))
        return o
    }

    // ---------------------------------------------------------------- helpers
    /**
     * Form fields of a urlencoded or multipart body. A multipart file part's bytes are kept as an
     * ISO-8859-1 string so they survive unchanged.
     */
    private fun parseForm(type: String, body: ByteArray): Map<String, String> {
        if (type.startsWith("multipart/form-data")) {
            val boundary = "--" + type.substringAfter("boundary=").trim('"')
            return String(body, Charsets.ISO_8859_1).split(boundary).drop(1).filter { !it.startsWith("--") }.associate { part ->
                val head = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)!!.groupValues[1]
                name to if (head.contains("filename=")) content else String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
        }
        return String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    /** A small PNG in a colour taken from the path, so each image URL looks different. */
    private fun png(path: String): ByteArray {
        val img = BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(path.hashCode() and 0xFFFFFF)
        g.fillRect(0, 0, 60, 80)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun JsonObject.s(key: String): String = this[key]?.asString ?: ""
    private fun pick(o: JsonObject, vararg keys: String) = JsonObject().apply { keys.forEach { k -> o[k]?.let { add(k, it) } } }
    private fun obj(vararg pairs: Pair<String, JsonElement?>) = JsonObject().apply { pairs.forEach { add(it.first, it.second) } }
    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private fun json(ex: HttpExchange, o: JsonObject) = send(ex, 200, gson.toJson(o).toByteArray(), "application/json; charset=utf-8")
    private fun notFound(ex: HttpExchange) = send(ex, 404, "Not found".toByteArray(), "text/plain")
    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 8089)
    server.start()
    println("Stand-in server on ${server.url}")
}
