// Stand-in for the app's PHP backend (not part of the app): a small HTTPS server (JDK HttpsServer + org.json)
// that answers the app's API from the JSON files in stubs/server/data and its in-memory state.
// The tests and the start run start it in-process.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubServer {
    private val dataDir = File("stubs/server/data")

    class User(val userid: String, val username: String, val email: String, var password: String,
               var points: Int, var applycount: Int)

    private val lock = Any()
    private val userList = mutableListOf<User>()
    private val tokens = mutableMapOf<String, String>()                      // auth_token -> userid
    private val historyByUser = mutableMapOf<String, MutableList<JSONObject>>() // newest first
    private val applyCounts = mutableMapOf<String, Int>()                     // item id -> applycount
    private var nextHistoryId = 1

    private val messages = objects(load("messages") as JSONArray).sortedBy { it.getInt("id") }
    private val others = load("other") as JSONArray
    private val banners = load("banners") as JSONArray
    private val themes = load("themes") as JSONArray
    private val items = load("items") as JSONObject                           // title -> [item]
    private val heroes = objects(load("heroes") as JSONArray)
    private val s2s = objects(load("s2s") as JSONArray)
    private val zipsDir = File(dataDir, "zips").canonicalFile

    private lateinit var server: HttpsServer
    private lateinit var pool: ExecutorService

    init {
        for (u in objects(load("users") as JSONArray)) {
            userList += User(u.getString("userid"), u.getString("username"), u.getString("email"),
                u.getString("password"), u.getInt("points"), u.getInt("applycount"))
            tokens[u.getString("auth_token")] = u.getString("userid")
        }
        for (title in items.keys()) for (item in objects(items.getJSONArray(title)))
            applyCounts[item.getString("id")] = item.getInt("applycount")
    }

    private val port: Int get() = server.address.port
    val baseUrl: String get() = "https://localhost:$port"
    val users: List<User> get() = synchronized(lock) { userList.toList() }
    val history: Map<String, List<JSONObject>> get() = synchronized(lock) { historyByUser.mapValues { it.value.toList() } }
    fun itemApplyCount(id: String): Int = synchronized(lock) { applyCounts[id] ?: 0 }

    /** While set, list_items.php answers every operation with this error, as a server under maintenance. */
    @Volatile var maintenanceMessage: String? = null

    fun start(): StubServer {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File("target/stub-tls.p12").inputStream().use { keyStore.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        pool = Executors.newFixedThreadPool(4)
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { handle(it) }
        server.executor = pool
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path == "/" -> send(ex, 200, "text/plain", "ok".toByteArray())
                path == "/AppSuite/api/chooseServer.json" -> {
                    val host = JSONObject().put("localhost:$port", 100)
                    send(ex, 200, JSONObject().put("domain", host).put("php", host).put("zip", host).put("image", host))
                }
                path.startsWith("/AppSuite/api/") && path.endsWith(".php") -> {
                    val form = form(ex)
                    val answer = synchronized(lock) {
                        when (path.removePrefix("/AppSuite/api/")) {
                            "users.php" -> users(form)
                            "list_items.php" -> listItems(form)
                            "user_apply.php" -> apply(form)
                            else -> null
                        }
                    }
                    if (answer == null) notFound(ex) else send(ex, 200, answer)
                }
                path.startsWith("/ATA_GTool/") -> {
                    val rel = path.removePrefix("/ATA_GTool/")
                    when (rel.substringAfterLast('.', "").lowercase()) {
                        "webp", "png", "jpg" -> send(ex, 200, "image/png", png(rel.hashCode()))
                        "zip" -> zipFolder(rel.removeSuffix(".zip"))?.let { send(ex, 200, "application/zip", zip(it)) } ?: notFound(ex)
                        else -> notFound(ex)
                    }
                }
                else -> notFound(ex)
            }
        } catch (e: Exception) {
            runCatching { send(ex, 500, fail("Server error: $e")) }
        } finally {
            ex.close()
        }
    }

    private fun users(f: Map<String, String>): JSONObject {
        val email = f["email"].orEmpty().trim()
        val password = f["password"].orEmpty()
        return when (f["operation"]) {
            "getInfo" -> {
                val user = userList.find { it.userid == f["user_id"] && tokens[f["auth_token"]] == it.userid }
                    ?: return fail("Invalid session.")
                JSONObject().put("status", "success").put("user_info", JSONObject().put("userid", user.userid)
                    .put("username", user.username).put("email", user.email)
                    .put("points", user.points).put("applycount", user.applycount))
            }
            "login" -> {
                if (email.isEmpty() || password.isEmpty()) return fail("Please fill all fields.")
                val user = userList.find { it.email.equals(email, true) && it.password == password }
                    ?: return fail("Wrong email or password.")
                ok(session(user))
            }
            "signup" -> {
                val username = f["username"].orEmpty().trim()
                if (email.isEmpty() || username.isEmpty() || password.isEmpty()) return fail("Please fill all fields.")
                if (userList.any { it.email.equals(email, true) }) return fail("Email already registered.")
                val id = (userList.maxOfOrNull { it.userid.toInt() } ?: 0) + 1
                val user = User(id.toString(), username, email, password, 0, 0)
                userList += user
                ok(session(user))
            }
            "resetPassword" -> {
                if (email.isEmpty() || password.isEmpty()) return fail("Please fill all fields.")
                val user = userList.find { it.email.equals(email, true) } ?: return fail("No account with this email.")
                user.password = password
                ok(JSONObject()).put("message", "Password updated.")
            }
            else -> fail("Unknown operation.")
        }
    }

    private fun session(user: User): JSONObject {
        val token = "token-" + UUID.randomUUID()
        tokens[token] = user.userid
        return JSONObject().put("auth_token", token).put("userid", user.userid).put("username", user.username)
    }

    private fun listItems(f: Map<String, String>): JSONObject {
        maintenanceMessage?.let { return fail(it) }
        return when (f["operation"]) {
            "requestWelcome" -> {
                val lastId = f["last_id"]?.trim()?.toIntOrNull() ?: 0
                ok(messages.firstOrNull { it.getInt("id") > lastId } ?: JSONObject())
            }
            "listOther" -> ok(others)
            "listBanner" -> ok(banners)
            "listThemes" -> ok(themes)
            "listHome" -> {
                val data = JSONObject()
                for (title in f["others"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() })
                    data.put(title, itemsOf(title) ?: JSONArray())
                ok(data)
            }
            "listOtherItems" -> itemsOf(f["title"].orEmpty())?.let { ok(it) } ?: fail("Unknown item.")
            "listHistory" -> ok(JSONArray(page(historyByUser[f["userid"]].orEmpty(), f, 20)))
            "listHero" -> {
                val role = f["role"].orEmpty().trim().lowercase()
                ok(JSONArray(page(heroes.filter { role.isEmpty() || it.getString("role") == role }.map { hero(it) }, f, 12)))
            }
            "listS2S" -> ok(JSONArray(s2s.filter { it.getString("heroname").equals(f["heroname"].orEmpty().trim(), true) }.map { s2sEntry(it) }))
            "searchS2S" -> {
                val keyword = f["keyword"].orEmpty().trim()
                ok(JSONArray(s2s.filter { e -> listOf("heroname", "fromskinname", "toskinname").any { e.getString(it).contains(keyword, true) } }
                    .map { s2sEntry(it) }))
            }
            "checkZip" -> {
                val rel = "backup/" + f["zip"].orEmpty().trim().removePrefix("../").removeSuffix(".zip")
                val dir = zipFolder(rel).takeIf { rel != "backup/" } ?: return fail("No backup for this item.")
                ok(JSONObject().put("zip", "$rel.zip").put("files", JSONArray(files(dir).map { it.relativeTo(dir).invariantSeparatorsPath })))
            }
            else -> fail("Unknown operation.")
        }
    }

    // user_apply.php: the jsonData field is the applied item as the app got it from listHome/listOtherItems.
    private fun apply(f: Map<String, String>): JSONObject {
        val user = userList.find { it.userid == f["userid"] } ?: return fail("Unknown user.")
        val item = JSONObject(f["jsonData"].orEmpty())
        val title = f["title"].orEmpty()
        val itemId = item.optString("id")
        val list = historyByUser.getOrPut(user.userid) { mutableListOf() }
        list.removeAll { it.getString("title") == title && it.getString("itemID") == itemId }
        list.add(0, JSONObject().put("id", (nextHistoryId++).toString()).put("title", title).put("itemID", itemId)
            .put("jsondata", item).put("addeddate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())))
        applyCounts[itemId] = (applyCounts[itemId] ?: 0) + 1
        user.applycount++
        user.points++
        return JSONObject().put("status", "success").put("message", "Applied successfully.")
    }

    private fun itemsOf(title: String): JSONArray? = items.optJSONArray(title)?.let { list ->
        JSONArray(objects(list).map { item ->
            JSONObject(item.toString()).put("title", title).put("applycount", applyCounts[item.getString("id")] ?: 0)
        })
    }

    private fun hero(h: JSONObject) = JSONObject().put("id", h.getString("id")).put("heroname", h.getString("heroname"))
        .put("role", h.getString("role")).put("image", "ata_data/heroes/${h.getString("heroname").lowercase()}.webp")

    private fun s2sEntry(e: JSONObject): JSONObject {
        val hero = hero(heroes.first { it.getString("heroname") == e.getString("heroname") })
        return JSONObject(e.toString()).put("role", hero.getString("role")).put("image", hero.getString("image"))
    }

    private fun <T> page(list: List<T>, f: Map<String, String>, size: Int): List<T> =
        list.drop((f["offset"]?.trim()?.toIntOrNull() ?: 0).coerceAtLeast(0)).take(size)

    // The folder data/zips/<rel>/, or null when it does not exist or lies outside data/zips.
    private fun zipFolder(rel: String): File? {
        val dir = File(zipsDir, rel).canonicalFile
        return dir.takeIf { rel.isNotEmpty() && it.isDirectory && it.path.startsWith(zipsDir.path + File.separator) }
    }

    private fun files(dir: File) = dir.walk().filter { it.isFile }.sortedBy { it.relativeTo(dir).invariantSeparatorsPath }.toList()

    private fun zip(dir: File): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { out ->
            for (file in files(dir)) {
                out.putNextEntry(ZipEntry(file.relativeTo(dir).invariantSeparatorsPath))
                out.write(file.readBytes())
                out.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    // A 32x32 PNG of one colour taken from the seed.
    private fun png(seed: Int): ByteArray {
        val size = 32
        val pixels = ByteArrayOutputStream()
        repeat(size) {
            pixels.write(0) // filter: none
            repeat(size) { pixels.write(byteArrayOf((seed shr 16).toByte(), (seed shr 8).toByte(), seed.toByte())) }
        }
        val compressed = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> pixels.writeTo(d) } }.toByteArray()
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        fun chunk(type: String, body: ByteArray) {
            val typed = type.toByteArray() + body
            out.writeInt(body.size)
            out.write(typed)
            out.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        out.write(byteArrayOf(-119, 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", compressed)
        chunk("IEND", ByteArray(0))
        return bytes.toByteArray()
    }

    private fun ok(data: Any) = JSONObject().put("status", "success").put("data", data)

    private fun fail(message: String) = JSONObject().put("status", "error").put("message", message)

    private fun form(ex: HttpExchange): Map<String, String> =
        listOfNotNull(ex.requestURI.rawQuery, ex.requestBody.readBytes().toString(Charsets.UTF_8))
            .flatMap { it.split('&') }.filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    private fun send(ex: HttpExchange, code: Int, json: JSONObject) =
        send(ex, code, "application/json; charset=utf-8", json.toString().toByteArray())

    private fun notFound(ex: HttpExchange) = send(ex, 404, "text/plain", "not found".toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun load(name: String): Any = JSONObject(File(dataDir, "$name.json").readText()).get(name)

    private fun objects(array: JSONArray) = List(array.length()) { array.getJSONObject(it) }
}
